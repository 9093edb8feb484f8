package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * WebView of the app. The static state tells whether web views can be used on this device; a
 * web view provider that fails to load at startup makes them unavailable.
 */
public class GuardedWebView extends WebView {

    public enum State {
        AVAILABLE,
        UNAVAILABLE,
        OLD_VERSION
    }

    private static volatile State s_state = State.AVAILABLE;

    public GuardedWebView(Context context) {
        super(context);
    }

    public GuardedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static State state() {
        return s_state;
    }

    public static void state(State state) {
        s_state = state;
    }

    public static boolean isAvailable() {
        return s_state == State.AVAILABLE;
    }

    /** Lets pages loaded from files keep cookies; called once at application start. */
    @SuppressWarnings("deprecation")
    public static void setAcceptFileSchemeCookies() {
        try {
            CookieManager.setAcceptFileSchemeCookies(true);
        } catch (RuntimeException e) {
            // no web view provider could be loaded
            s_state = State.UNAVAILABLE;
        }
    }
}
