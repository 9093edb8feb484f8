package zenralio.activity.melneno;

import android.view.View;

import org.json.JSONArray;

import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.app.R;
import zenralio.shared.activity.orders.oe2.Oe2KeyboardView;

/**
 * Shows the numeric keypad under a web app while the page asks for user input ("user_input_on")
 * and sends each key press to the subscription, which passes the new text to the page.
 */
public class WebKeyboardLogic {
    private final Oe2KeyboardView m_keyboard;
    private final RestWebAppSubscription m_subscription;
    private String m_requestId;
    private JSONArray m_options;

    public WebKeyboardLogic(View root, RestWebAppSubscription subscription) {
        m_subscription = subscription;
        m_keyboard = root != null ? root.findViewById(R.id.web_keyboard) : null;
        if (m_keyboard != null && subscription != null) {
            m_keyboard.setListener(subscription::onKeyboardInput);
        }
    }

    /** Shows or hides the keypad; requestId and options belong to the page's request. */
    public void initializeUserInput(boolean webAppRequestsInput, String requestId, JSONArray options) {
        m_requestId = requestId;
        m_options = options;
        if (m_keyboard != null) {
            m_keyboard.setVisibility(webAppRequestsInput ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShown() {
        return m_keyboard != null && m_keyboard.getVisibility() == View.VISIBLE;
    }

    public String requestId() {
        return m_requestId;
    }

    public JSONArray options() {
        return m_options;
    }
}
