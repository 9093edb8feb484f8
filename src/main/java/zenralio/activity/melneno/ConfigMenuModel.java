package zenralio.activity.melneno;

import org.json.JSONException;
import org.json.JSONObject;

import zenralio.activity.base.BaseActivityCallbacks;

/**
 * The configuration page of a web app: which one is open. Opening or closing it from the app
 * tells the page ("configure_menu"); the page reports the state it shows through
 * {@link #update}. Every change is handed to the showing fragment (onConfigureMenu).
 */
public class ConfigMenuModel {
    private final WebDrivenSubscription m_subscription;
    private volatile WebappConfigureMenuState m_state = WebappConfigureMenuState.CLOSED;

    public ConfigMenuModel(WebDrivenSubscription subscription) {
        m_subscription = subscription;
    }

    public boolean isConfigurationOpen() {
        return m_state != WebappConfigureMenuState.CLOSED;
    }

    public void openConfiguration(WebappConfigureMenuState state) {
        sendToPage(state);
        update(state);
    }

    public void closeConfiguration() {
        sendToPage(WebappConfigureMenuState.CLOSED);
        update(WebappConfigureMenuState.CLOSED);
    }

    /** The configuration page now shown; the fragment adapts its toolbar on the UI thread. */
    public void update(WebappConfigureMenuState state) {
        m_state = state != null ? state : WebappConfigureMenuState.CLOSED;
        m_subscription.runOnUi(() -> {
            BaseActivityCallbacks fragment = m_subscription.fragment();
            if (fragment instanceof WebDrivenFragment) {
                ((WebDrivenFragment<?>) fragment).onConfigureMenu(this);
            }
        });
    }

    private void sendToPage(WebappConfigureMenuState state) {
        try {
            JSONObject message = new JSONObject().put("action", "configure_menu")
                    .put("data", new JSONObject().put("state", state.name()));
            m_subscription.sendToWebApp(message.toString());
        } catch (JSONException e) {
            m_subscription.logger().err(".configure_menu " + state, e);
        }
    }
}
