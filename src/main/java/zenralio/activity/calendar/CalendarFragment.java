/*
 * Calendar web app fragment that adds symbol search, a portrait-only filter panel and export of
 * events to the device calendar. A contract picked in the local search comes back through
 * onActivityResultGuarded. It is written into the subscription's WebAppParams, turned into a
 * relative URL by updateInitData and applied by resubscribing. Filter visibility and search-result
 * mode, both read from the CalendarSubscription, decide the back and nav-menu handling, the
 * settings menu item and the navigation icon. Back and nav-menu first close open filters, then,
 * for a fragment opened in root, leave search mode.
 */
package zenralio.activity.calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.ToolbarHost;
import zenralio.activity.selectcontract.LightweightSearcher;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.SelectContractIntents;
import zenralio.shared.web.WebAppParams;

import app.contracts2.ConidEx;

import app.resources.AndroidResources;

import calendar.CalendarExportListener;
import calendar.CalendarExporter;
import calendar.CalendarSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

import utils.PrivacyModeSnackbar;
import utils.UrlParamUtil;

import melneno.WebAppType;

import strings.StringUtils;

public class CalendarFragment extends RestWebAppFragment<CalendarSubscription> implements CalendarExportListener {
    /**
     * Read from the "open_in_root" argument; a missing value means false.
     */
    private boolean m_openInRoot;

    @Override
    public CalendarSubscription newSubscriptionInstance(final BaseSubscription.SubscriptionKey key, final WebAppParams writable) {
        // Given params go through updateInitData so that a contract in them becomes a relative
        // URL; with none, empty params are used as they are.
        return new CalendarSubscription(
            key,
            writable != null ? updateInitData(writable) : new WebAppParams());
    }

    private void changeConidEx(final String conidStr) {
        final CalendarSubscription sub = getSubscription();
        if (sub == null) {
            logger().err(".changeConidEx: can't change contract during inline search. Subscription is null");
            return;
        }

        // update conidEx in job data
        final WebAppParams data = sub.getInitData();
        data.setConidExStr(conidStr);

        // clean relative path in case we exit from 'search mode'
        if (StringUtils.isBlank(conidStr)) {
            data.setRelUrl(null);
        }

        updateInitDataAndResubscribe(data.setConidExStr(conidStr));
    }

    private boolean filtersInvoked() {
        final CalendarSubscription sub = getSubscription();
        return sub != null && sub.isFiltersShown();
    }

    public static CalendarFragment getCalendarFragmentInstance(final Bundle bundle) {
        final CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Settings are offered only in portrait, outside search-result mode and while the filters are
     * closed.
     */
    private boolean isCalendarSettingsToShow() {
        final FragmentActivity activity = getActivity();
        return !searchResultMode()
               && !filtersInvoked()
               && activity != null
               && BaseUIUtil.isPortrait(activity);
    }

    private boolean searchResultMode() {
        final CalendarSubscription sub = getSubscription();
        return sub != null && sub.hasValidAccountId();
    }

    private WebAppParams updateInitData(final WebAppParams initData) {
        // prepare calendar data for search mode
        final String conidExStr = initData.getConidExStr();
        // Without a contract the params are returned unchanged.
        if (StringUtils.hasText(conidExStr)) {
            final String relUrl = initData.getRelUrl();
            if (StringUtils.hasText(relUrl)) {
                // case we already have web relative path
                // and just need to add `conid` to it
                final Uri uri = Uri.parse(relUrl);
                String path = uri.getPath();
                final StringBuilder sb = new StringBuilder(path);

                final Set<String> queryParams = uri.getQueryParameterNames();
                for (String queryParam: queryParams) {
                    if ("conid".equals(queryParam)) {
                        final ConidEx conidEx = new ConidEx(conidExStr);
                        UrlParamUtil.appendParam(sb, queryParam, conidEx.getValue());
                        break;
                    }
                }
                initData.setRelUrl(sb.toString());
            } else {
                // need to create web relative path to open calendar in search mode
                final StringBuilder sb = new StringBuilder(
                    initData.isSimplifiedMode()
                    ? "simplified"
                    : "search");
                // sb already holds "simplified" in simplified mode or "search" otherwise, and the
                // contract value is added to it as conid.
                final ConidEx conidEx = new ConidEx(conidExStr);
                UrlParamUtil.appendParam(sb, "conid", conidEx.getValue());

                initData.setRelUrl(sb.toString());
            }
        }
        return initData;
    }

    private void updateInitDataAndResubscribe(final WebAppParams data) {
        updateInitData(data);
        final CalendarSubscription sub = getSubscription();
        // The subscription is refreshed only while it is active.
        if (sub != null && sub.isActive()) {
            sub.resubscribe();
        }
    }

    @Override
    public void exportToCalendar(final String title, final String date, final long epochMillis) {
        // Ignored once the fragment is detached from its activity.
        if (getActivity() != null) {
            CalendarExporter.exportEvent(title, date, epochMillis, getActivity());
        }
    }

    @Override
    public boolean allowGlobalSearch() {
        // Global search is suppressed while the filter panel is open.
        return super.allowGlobalSearch()
               && !filtersInvoked();
    }

    @Override
    public boolean allowThreeDotMenu() {
        return !searchResultMode();
    }

    @Override
    public boolean closeOnNavMenuClick() {
        return true;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        final List<PageConfigContext> configList = new ArrayList<>();
        if (isCalendarSettingsToShow()) {
            // The item toggles the filters through the web app and then closes the configuration
            // dialog.
            configList.add(new PageConfigContext(
                R.string.CALENDAR_SETTINGS,
                PageConfigContext.PageConfigType.ACTION,
                () -> {
                    toggleFilters();
                    dismissPageConfigurationDialog();
                },
                null,
                "CalendarSettings",
                R.drawable.calendar_settings_icon
            ));
        }
        return configList;
    }

    @Override
    public boolean configItemsPresent() {
        return super.configItemsPresent() || isCalendarSettingsToShow();
    }

    @Override
    public String getTitle() {
        // getOrCreateSubscription guarantees a subscription to ask; the web app's title wins,
        // otherwise the CALENDAR string is used.
        final CalendarSubscription sub = getOrCreateSubscription();

        final String titleFromScript = sub.getTitle();
        return StringUtils.hasText(titleFromScript)
                ? titleFromScript
                : AndroidResources.getString(R.string.CALENDAR);
    }

    @Override
    public boolean isNavigationRoot() {
        return m_openInRoot
               && !filtersInvoked()
               && !searchResultMode();
    }

    @Override
    public String loggerName() {
        return "CalendarFragment";
    }

    @Override
    public TwsToolbar.NavDefaultDrawable navigationType(final TwsToolbar twsToolbar) {
        // The root icon is shown only when isNavigationRoot holds, otherwise BACK.
        return isNavigationRoot()
               ? TwsToolbar.rootNavDrawable()
               : TwsToolbar.NavDefaultDrawable.BACK;
    }

    @Override
    public void onActivityResultGuarded(final int requestCode, final int resultCode, final Intent data) {
        // Only the contract-exchange request started by startSearch is handled; a blank extra is
        // logged and ignored.
        if (resultCode == Activity.RESULT_OK
                && requestCode == ResultCodes.REQUEST_CONID_EXCHANGE) {
            final String conidStr = data.getStringExtra("zenralio.activity.conidExchange");
            if (StringUtils.hasText(conidStr)) {
                changeConidEx(conidStr);
            } else {
                logger().err(".onActivityResultGuarded can't change conidex. Conidex was not found");
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Open filters are closed first, and only then does a fragment opened in root leave search
        // mode; in every other case the base class decides.
        if (filtersInvoked()) {
            toggleFilters();
            return true;
        } else if (m_openInRoot && searchResultMode()) {
            changeConidEx(null);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // Keeps the fragment instance across configuration changes; requireArguments throws when
        // no arguments were set.
        setRetainInstance(true);
        m_openInRoot = requireArguments().getBoolean("open_in_root");
    }

    @Override
    public Boolean onNavMenuClick(final View item) {
        // Returns null for the two cases handled here instead of delegating, with the same order
        // as onBackPressed.
        if (filtersInvoked()) {
            toggleFilters();
            return null;
        } else if (m_openInRoot && searchResultMode()) {
            changeConidEx(null);
            return null;
        }
        return super.onNavMenuClick(item);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        final FragmentActivity activity = getActivity();
        // Filters are portrait-only, so an open panel is closed after resuming in landscape.
        if (activity != null
                && filtersInvoked()
                && !BaseUIUtil.isPortrait(activity)) {
            toggleFilters();
        }
    }

    @Override
    public void onViewCreatedGuarded(final View view, final Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        updateTitle();
        new PrivacyModeSnackbar().showOnFragment(this, contentView());
    }

    @Override
    public boolean startSearch(final Activity activity) {
        // The result comes back under REQUEST_CONID_EXCHANGE and is read in
        // onActivityResultGuarded; inline search mode and a calendar-specific title are passed as
        // extras.
        final Intent intent = SelectContractIntents.createLocalSearchIntent(
            activity,
            AndroidResources.getString(R.string.SHOW_SYMBOL_CALENDAR_EVENTS),
            LightweightSearcher.SearchMode.CALENDAR);
        intent.putExtra("zenralio.form.selectcontract.inlineSearchMode", true);
        intent.putExtra(
            "zenralio.selectcontract.title",
            AndroidResources.getString(R.string.SEARCH_TITTLE_EVENT_CALENDAR));
        activity.startActivityForResult(intent, ResultCodes.REQUEST_CONID_EXCHANGE);
        return true;
    }

    @Override
    public boolean supportsAccountChange() {
        return true;
    }

    // handle web action to show/hide calendar filters
    public void toggleFilters() {
        // The same showFilters action is sent both to open and to close the panel.
        sendToWebApp("{ \"action\": \"showFilters\" }");
    }

    public void updateTitle() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Posting to the UI thread lets this be called from any thread; a missing toolbar
            // accessor skips the update.
            activity.runOnUiThread(() -> {
                final ToolbarHost toolbar = twsToolbarAccessor();
                if (toolbar != null) {
                    toolbar.setTitle(getTitle(), getTitleView());
                }
            });
        }
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }
}
