package webapp;

import org.json.JSONObject;

/**
 * What a REST web app's subscription answers for its page: reload, page state, the securities the
 * page registered for market data, errors, URLs for options and user input requests.
 */
public interface WebAppSubscriptionCallbacks {
    void onReload();

    void unregisterSecurities();

    boolean isPageLoaded();

    /** First path segment of the web app's base URL, or null. */
    String webAppPathName();

    boolean errorHandle(int code, String message);

    void removeSecurity(String securityDefinitionUniqueId);

    void addSecurity(String securityDefinitionUniqueId);

    String urlForOptions(JSONObject options);

    /** "user_input_on" / "user_input_off" from the page, with its data. */
    void onUserInput(String webAppCmd, JSONObject data);
}
