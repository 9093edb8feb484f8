/*
 * Connects a REST-driven calendar web app to the Android screen that hosts it. Page messages go
 * through preProcessCustomSentData, which turns "addEvent" into an in-app alert screen or a device
 * calendar export, stores the filter visibility flag, or updates the fragment title. Each message
 * then goes on to the superclass, unless tryHandleUrl takes it first. The filtersShown and title
 * fields keep page-reported state for the toolbar and fragment, and refreshView redraws navigation
 * on the UI thread after they change. The nested CalendarWebAppLogic builds the web app's URL
 * logic and init event from this subscription's init data and account.
 */
package calendar;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.calendar.CalendarFragment;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.android.ServiceLocator;
import app.resources.AndroidResources;
import account.Account;
import conditions.AlertField;
import conditions.ConditionSpec;
import utils.DateUtils2;

import melneno.RestWebAppName;
import melneno.WebDrivenEvent;

import alerts.AlertCondition;
import alerts.AlertData;

import strings.StringUtils;

public class CalendarSubscription extends RestWebAppSubscription {
    /**
     * Set by the page's "showFilters" message and cleared by onReset; read through isFiltersShown.
     */
    public boolean filtersShown = false;
    /**
     * Last title the page sent with "setTitle". It stays null until then, so the first title
     * received always counts as a change.
     */
    public String title = null;

    /**
     * The cast requires a CalendarWebView; the caller in preProcessCustomSentData checks the view
     * type before scheduling this.
     */
    public static void addEventToCalendar(WebDrivenView wv, String eventName, String desc, long timeMillis) {
        ((CalendarWebView) wv).exportToCalendar(eventName, desc, timeMillis);
    }

    public CalendarSubscription(BaseSubscription.SubscriptionKey key, WebAppParams initData) {
        super(key, initData);
    }

    @Override
    public WebAppParams getInitData() {
        // Fails fast with a NullPointerException when there is no init data, so hasValidAccountId
        // and createUrlLogic never work with null params.
        WebAppParams params = super.getInitData();
        Objects.requireNonNull(params);
        return params;
    }

    @Override
    public String loggerName() {
        return "CalendarFragmentSubscription";
    }

    public boolean isFiltersShown() {
        return filtersShown;
    }

    @Override
    public void handleNavigation(BaseActivity a) {
        // Only activities implementing NavigationRootAware are handled; for any other activity
        // this does nothing. At the navigation root, back exits through the nav menu; elsewhere
        // default handling applies.
        if (a instanceof NavigationRootAware) {
            NavigationRootAware naa = ((NavigationRootAware) a);

            if (naa.isNavigationRoot()) {
                NavMenuController.handleExit(a, a.navigationDrawer());
            } else {
                super.handleNavigation(a);
            }
        }
    }

    public boolean hasValidAccountId() {
        // Valid here means only that the init data's relative URL is non-blank.
        return StringUtils.isNonBlank(getInitData().getRelUrl());
    }

    public final void refreshNavigation() {
        // The activity can be either kind, both or neither; a null activity matches neither check,
        // so nothing is refreshed.
        Activity act = activity();
        if (act instanceof BaseSingleFragmentActivity) {
            ((BaseSingleFragmentActivity) act).refreshToolbar();
        }
        if (act instanceof RootContainerActivity) {
            ((RootContainerActivity) act).refreshBottomNavMenu();
        }
    }

    @Override
    public void onReset() {
        // Only the filter flag is reset; the stored title is kept. The redraw makes the toolbar
        // drop any filter state.
        super.onReset();
        this.filtersShown = false;
        refreshView();
    }

    public final void showToast(String toastText) {
        Activity activity = activity();
        // Without an attached activity the toast is dropped silently; showToastLater wraps this in
        // runOnUi.
        if (null != activity) {
            Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshView() {
        runOnUi(this::refreshNavigation);
    }

    public final void showToastLater(String msg) {
        runOnUi(() -> this.showToast(msg));
    }

    /**
     * Builds an alert with one condition, TIME ">=" the given time, and opens the alerts activity
     * as a transparent screen. With no activity it only logs and returns.
     */
    public final void launchAlert(String title, String text, String time) {
        Activity activity = activity();
        if(null == activity) {
            logger().err(".startAlertEntry failed. Activity is null");
            return;
        }

        ConditionSpec.AlertBuilder builder = new ConditionSpec.AlertBuilder();
        builder.setField(AlertField.TIME.code());
        builder.setOperator(">=");

        builder.setValue(time);
        builder.setFrequency("n");
        List<AlertCondition> conditions = new ArrayList<>();
        AlertCondition condition = new AlertCondition(builder);
        conditions.add(condition);
        AlertData alertData = new AlertData(title, text, conditions, true, null, false);
        // Built from the activity itself rather than an application context, so startActivity
        // needs no new-task flag.
        Intent intent = new Intent(activity, ServiceLocator.getActivityRouter().getAlertsActivity());
        intent.putExtra("zenralio.activity.alerts.AlertData", alertData);
        intent.putExtra("zenralio.activity.transparent", true);
        activity.startActivity(intent);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isReady() {
        // Ready only when the web app page has loaded as well as the superclass being ready.
        return isWebAppLoaded() && super.isReady();
    }

    @Override
    public String preProcessCustomSentData(JSONObject root, String action) throws JSONException {
        // When tryHandleUrl takes the action, null is returned at once, before "data" is read.
        if (tryHandleUrl(action))
            return null;

        // Every other action needs a "data" object: getJSONObject throws JSONException when it is
        // missing, even for actions the switch ignores.
        JSONObject data = root.getJSONObject("data");
        switch (action) {
            case "addEvent":
                String eventType = data.optString("type");
                String text = data.optString("notes");
                String eventName = data.optString("title");
                long timeSec = data.optLong("time");
                // The page sends seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms. A missing
                // or non-numeric "time" gives 0, which the checks below treat as absent.
                long timeMillis = timeSec * 1000L;

                // Only "alert" and "calendar" types do anything; any other type falls through to
                // the superclass call.
                if ("alert".equals(eventType)) {
                    if (timeSec > 0) {
                        launchAlert(eventName, text, DateUtils2.formatLong(timeMillis));
                    } else {
                        logger().err(".preProcessCustomSentData can't create alert. Time data is absent");
                        // The toast is posted through runOnUi so it is shown on the UI thread.
                        showToastLater(AndroidResources.getString(R.string.ALERT_CREATION_FAILED));
                    }
                } else if ("calendar".equals(eventType)) {
                    if (timeSec > 0) {
                        // The view is captured now, and the export waits for runWhenReady. If the
                        // view is not a CalendarWebView, nothing is exported and no error is
                        // shown.
                        WebDrivenView v = getView();
                        if (v instanceof CalendarWebView)
                            runWhenReady(() -> addEventToCalendar(v, eventName, text, timeMillis));
                    } else {
                        logger().err(".preProcessCustomSentData can't create calendar event. Time data is absent");
                        showToastLater(AndroidResources.getString(R.string.CALENDAR_EXPORT_FAILED));
                    }
                }
                break;
            case "showFilters":
                // A missing key reads as false, which hides the filters.
                filtersShown = data.optBoolean("showFilters");
                refreshView();
                break;
            case "setTitle":
                BaseActivityCallbacks fragment = fragment();
                // When the fragment is not a CalendarFragment, the stored title is left unchanged.
                if (fragment instanceof CalendarFragment) {
                    String title = data.optString("title");

                    // The fragment is told to update only when the title actually differs, which
                    // avoids redundant refreshes.
                    if (this.title == null || !this.title.equals(title)) {
                        this.title = title;
                        ((CalendarFragment) fragment).updateTitle();
                    }
                }
                break;
        }
        // Handled actions are still passed on, and the superclass's result is what the page
        // channel receives.
        return super.preProcessCustomSentData(root,action);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new CalendarWebAppLogic(getInitData());
    }

    /**
     * An inner class, so getAccount reads the enclosing subscription's account.
     */
    public class CalendarWebAppLogic extends RestWebAppInitDataLogic {

        public CalendarWebAppLogic(WebAppParams webAppQueryParams) {
            super(CalendarSubscription.this, RestWebAppName.CALENDAR, webAppQueryParams);
        }

        @Override
        public Account getAccount() {
            return CalendarSubscription.this.account();
        }

        @Override
        public boolean alwaysReload() {
            // Forces a reload every time instead of reusing a loaded page.
            return true;
        }

        @Override
        public WebDrivenEvent createInitEvent(boolean oldMobStyle) {
            // Ignores the argument and always builds the init event with oldMobStyle set to true.
            return super.createInitEvent(true);
        }
    }
}
