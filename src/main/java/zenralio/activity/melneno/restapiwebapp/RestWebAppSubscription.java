/*
 * Base subscription for REST-backed web apps. It holds the start-up WebAppParams, a list of
 * tracked security ids and a URL-logic object that drives page refresh and URL interception.
 * initWebApp must run first: it builds the URL logic through createUrlLogic, starts it and
 * refreshes. The attach calls also refresh, which does nothing until that logic exists.
 * unsubscribe tears down in turn: it stops and drops the logic, unregisters the tracked securities
 * and releases. Custom-keyboard input is kept as text in userInputValue and pushed to the page as
 * a user_input JSON command, while user-input messages from the page are handed to the owning
 * RestWebAppFragment.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.app.Activity;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.oe2.Oe2KeyboardView;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringUtils;

import utils.Logger;
import utils.RuntimeConfig;

import webapp.WebAppSubscriptionCallbacks;

import melneno.WebDrivenCommand;
import melneno.WebDrivenDataProvider;
import melneno.WebDrivenMessageHandler;

public abstract class RestWebAppSubscription extends WebDrivenSubscription implements WebAppSubscriptionCallbacks {
    /**
     * Security ids added through addSecurity; the copy-on-write list lets unregisterSecurities
     * iterate while ids are added or removed without a concurrent-modification error.
     */
    public final List<String> registeredKeys = new CopyOnWriteArrayList<>();

    public final WebAppParams initData;
    /**
     * Text of the custom-keyboard entry; "0" is the starting state, which onKeyboardInput treats
     * specially and falls back to when a result is empty.
     */
    public String userInputValue = "0";

    /**
     * Created in initWebApp and set back to null in unsubscribe, so every use checks it for null
     * first.
     */
    public RestWebAppUrlLogic urlLogic;

    public RestWebAppSubscription(BaseSubscription.SubscriptionKey audience, WebAppParams initData) {
        super(audience);
        String url = PersistentSettings.instance.customWebAppUrl();
        // In dev mode a non-empty custom URL from settings overrides the base URL and turns off
        // SSO; params are created when none were passed so the override still applies.
        if (RuntimeConfig.instance().isDevMode() && StringUtils.isNotEmpty(url)) {
            if (initData == null) {
                initData = new WebAppParams();
            }
            initData.setBaseUrl(url);
            initData.setSkipSsoAuthentication(true);
            logger().warning(".new: is using custom URL: " + url + ", it will skip SSO authentication");
        }

        this.initData = initData;
    }

    @Override
    public void initWebApp() {
        // The logic must exist and be started before the refresh, since refreshWebApp does nothing
        // while urlLogic is null.
        urlLogic = createUrlLogic();
        urlLogic.start();
        refreshWebApp();
    }

    @Override
    public void attachBaseActivity(BaseActivity baseActivity) {
        super.attachBaseActivity(baseActivity);
        // Refresh again once an activity is attached; before initWebApp this does nothing.
        refreshWebApp();
    }

    @Override
    public void attachCallbacks(BaseActivityCallbacks uiCallback) {
        super.attachCallbacks(uiCallback);
        refreshWebApp();
    }

    @Override
    public void unsubscribe() {
        // With the logic dropped, later refresh and tryHandleUrl calls do nothing, and
        // isFullscreen returns false.
        if (urlLogic != null) {
            urlLogic.stop();
            urlLogic = null;
        }
        unregisterSecurities();
        release(true);
    }

    @Override
    public WebDrivenCommand.Type commandType() {
        return null;
    }

    @Override
    public String webAppTitle() {
        return null;
    }

    @Override
    public void attachActivity(Activity activity) {
        attachBaseActivity((BaseActivity) activity);
    }

    @Override
    public void onReload() {
        // NOOP
    }

    @Override
    public void unregisterSecurities() {
        // Unregisters each tracked id with AppConfig but leaves registeredKeys unchanged.
        for (String securityDefinitionUniqueId : registeredKeys) {
            AppConfig.instance().unregisterSecurity(securityDefinitionUniqueId);
        }
    }

    @Override
    public boolean isPageLoaded() {
        WebDrivenView view = webDrivenView();
        return view != null && view.pageLoaded();
    }

    @Override
    public String webAppPathName() {
        // Reads the base URL from the URL logic's own init data rather than this.initData,
        // reporting an error and returning null at each missing step.
        if (urlLogic == null) {
            reportError("URL logic is null");
            return null;
        }
        WebAppParams initData = urlLogic.initData;
        if (initData == null) {
            reportError("Init data is null");
            return null;
        }
        String baseUrl = initData.getBaseUrl();
        if (StringUtils.isEmpty(baseUrl)) {
            reportError("Base URL is null");
            return null;
        }
        try {
            return new URL(baseUrl).getPath().split("/")[1];
        } catch (MalformedURLException ex) {
            reportError("Malformed URL");
            return null;
        } catch (Throwable t) {
            reportError("General issue occurred. Error: " + t.getMessage());
            return null;
        }
    }

    @Override
    public boolean errorHandle(int code, String message) {
        // Returns true in both branches, even when no view is attached to show the error.
        WebDrivenView view = webDrivenView();
        if (view == null) {
            logger().err(".errorHandle: no consumer found");
            return true;
        }
        WebDrivenView.updateLoadingState(code, message, view);
        return true;
    }

    @Override
    public void removeSecurity(String securityDefinitionUniqueId) {
        registeredKeys.remove(securityDefinitionUniqueId);
    }

    @Override
    public void addSecurity(String securityDefinitionUniqueId) {
        // Empty ids and ids already tracked are ignored.
        if (StringUtils.isNotEmpty(securityDefinitionUniqueId) && !registeredKeys.contains(securityDefinitionUniqueId)) {
            registeredKeys.add(securityDefinitionUniqueId);
        }
    }

    public boolean tryHandleUrl(String url) {
        // With no URL logic, before initWebApp or after unsubscribe, no URL is intercepted.
        if (urlLogic == null) {
            return false;
        }
        return urlLogic.handleUrl(url, webDrivenView());
    }

    @Override
    public String openUrl(JSONObject options, String path) throws JSONException {
        // When the URL logic consumes the path, null is returned and the superclass never opens
        // it.
        if (tryHandleUrl(path)) {
            return null;
        }
        return super.openUrl(options, path);
    }

    /**
     * The URL logic of this web app. Searchable web apps (news) build it over their search
     * parameters through {@link #createSearchableSubscription()}.
     */
    public RestWebAppUrlLogic createUrlLogic() {
        RestWebAppUrlLogic logic = createSearchableSubscription();
        // A subclass that doesn't override createSearchableSubscription fails here, during
        // initWebApp, instead of later with a null logic.
        if (logic == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has no URL logic");
        }
        return logic;
    }

    /** URL logic of a searchable web app, built over {@link #searchParams()}; null by default. */
    public RestWebAppUrlLogic createSearchableSubscription() {
        return null;
    }

    /** The current search parameters: the init data the web app was started with. */
    public WebAppParams searchParams() {
        return getInitDataOrDefault();
    }

    /** The init data the web app was started with (callers may change it before the page loads). */
    public WebAppParams webAppInitData() {
        return getInitData();
    }

    public final void refreshWebApp() {
        if (urlLogic != null) {
            urlLogic.refresh();
        }
    }

    /** Whether the web app's screen fills the whole display (no app toolbar). */
    public boolean isFullscreen() {
        return urlLogic != null && urlLogic.isFullScreen();
    }

    public WebAppParams getInitDataOrDefault() {
        // Builds a new empty WebAppParams on each call when none was given, so changes made to
        // that default are not kept.
        return initData == null ? new WebAppParams() : initData;
    }

    @Override
    public String urlForOptions(JSONObject options) {
        return null;
    }

    @Override
    public WebDrivenDataProvider dataProvider() {
        return null;
    }

    @Override
    public WebDrivenMessageHandler messageHandler() {
        return null;
    }

    public void onKeyboardInput(Oe2KeyboardView.ValueTransform safeWheelAction) {
        // The transform applied to "" decides the branch: a key that yields text on its own enters
        // that text, and one that yields nothing is applied to the current value instead.
        String value = safeWheelAction.apply("");
        if (StringUtils.isNotEmpty(value)) {
            // From the "0" state a zero is ignored, a dot is applied to "0" instead of replacing
            // it, and any other key replaces the zero, so a key yielding "5" gives "5" rather than
            // "05".
            if ("0".equals(userInputValue)) {
                if ("0".equals(value)) {
                    return;
                }
                if (".".equals(value)) {
                    value = safeWheelAction.apply(userInputValue);
                }
                userInputValue = value;
            } else {
                // at most two digits after the decimal point
                int dotIndex = userInputValue.lastIndexOf(".");
                // Once two characters follow the last dot, further keys are dropped: for "12.34"
                // dotIndex is 2 and 2 + 2 <= 4 holds, so it returns; for "12.3" 4 <= 3 fails and
                // the key is applied.
                if (dotIndex != -1 && dotIndex + 2 <= userInputValue.length() - 1) {
                    return;
                }
                userInputValue = safeWheelAction.apply(userInputValue);
            }
        } else {
            String nonNullUserInput = safeWheelAction.apply(userInputValue);
            // An empty result falls back to "0", so the value is never left empty.
            userInputValue = StringUtils.isNotEmpty(nonNullUserInput) ? nonNullUserInput : "0";
        }

        try {
            // Sends {"action":"user_input","data":{"text":value}} to the page, and does so after
            // every change in the branches above.
            JSONObject inputValue = new JSONObject();
            inputValue.put("text", userInputValue);

            JSONObject command = new JSONObject();
            command.put("action", "user_input");
            command.put("data", inputValue);

            webDrivenView().sendToWebApp(command.toString());
        } catch (JSONException e) {
            String errorMessage = "Json containing the data from custom keyboard cannot be created.";
            Logger.logException(errorMessage, e);
        }
    }

    public void onUserInputOption(String selValue, Integer index) {
    }

    public void sendSelectedOption(String selectedOptionKey) {
        try {
            JSONObject selOption = new JSONObject();
            // Wheel selections use the same user_input action but carry sel_option_key instead of
            // text.
            selOption.put("sel_option_key", selectedOptionKey);

            JSONObject command = new JSONObject();
            command.put("action", "user_input");
            command.put("data", selOption);
            webDrivenView().sendToWebApp(command.toString());
        } catch (JSONException e) {
            String errorMessage = "Json containing the data from custom keyboard's wheel cannot be created.";
            Logger.logException(errorMessage, e);
        }
    }

    public WebAppParams getInitData() {
        return initData;
    }

    @Override
    public void onUserInput(String webAppCmd, JSONObject data) {
        // Handled later through BaseTwsPlatform.post rather than inline in the caller.
        BaseTwsPlatform.post(() -> handleUserInputMessage(data, webAppCmd));
    }

    public final void handleUserInputMessage(JSONObject data, String webAppCmd) {
        // Messages that arrive while no fragment is attached are dropped.
        RestWebAppFragment fragment = (RestWebAppFragment) fragment();
        if (fragment == null) {
            return;
        }
        if (data != null) {
            // A selected option only updates the current value. Any other message also resets the
            // fragment's input UI, which is active only for the "user_input_on" command; null data
            // resets it with no skin class or options.
            if (data.has("sel_option_value")) {
                userInputValue = data.optString("sel_option_value");
            } else {
                userInputValue = data.optString("text");
                String skinClass = data.optString("skin_class");
                JSONArray options = data.optJSONArray("options");
                boolean isActive = "user_input_on".equals(webAppCmd);
                fragment.initializeUserInput(isActive, skinClass, options);
            }
        } else {
            boolean isActive = "user_input_on".equals(webAppCmd);
            fragment.initializeUserInput(isActive, null, null);
        }
    }
}
