/*
 * Opens a contract's details, or runs a caller's callback, once the record for its conidex has a
 * known sec type and a conid. Each entry point builds or takes a ContractDetailsRequest and loads
 * the record. Demo mode then goes down the eligibility path, which also needs the margin flag and
 * always waits for a record update. Otherwise the direct path acts at once when the record already
 * qualifies. While waiting, waitForRecord subscribes a listener for the columns in contractFilter,
 * and onRecordLoaded acts on each update. A two-second timeout unsubscribes and stops the request
 * state either way, and an unavailable record shows an open-failed message instead.
 */
package app.contracts2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.SnackBarHost;
import zenralio.shared.activity.base.ActivityBaseHolder.MdRequestHourglassState;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.util.BaseUIUtil;

import com.google.android.material.snackbar.Snackbar;

import control.AppConfig;
import control.FeatureFlags;
import control.Record;
import control.RecordFieldSource;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.function.BiConsumer;

import app.resources.AndroidResources;
import contract.ContractDetailsBuilder.ContractDetailsRequest;
import app.android.ServiceLocator;
import portfolio.PortfolioPosition;
import app.contracts.select.ContractSelectedParcelable;
import q7.ExitStrategyController;
import marketdata.ColumnIds;
import marketdata.IntFlags;

import utils.FeaturesHelper;
import utils.Logger;

import app.resources.ids.StringIds;

import strings.StringUtils;

/*
 * Opens contract details or the not supported dialog for a contract, waiting for the
 * record's fields when they are not available yet.
 */
public class ContractOpener {
    /**
     * Read once when the class loads; it picks the path in handleContractRequest,
     * showPortfolioPositionWithFlag and onRecordLoaded, and the column set in buildFilter.
     */
    public final static boolean demoMode = FeatureFlags.isDemoMode();
    /**
     * Built once per instance when it is constructed, so the feature flags and user settings that
     * buildFilter reads are fixed for that instance, and every listener made in waitForRecord uses
     * this same set.
     */
    public final IntFlags contractFilter = buildFilter();
    /**
     * Holds only the listener from the most recent waitForRecord call, which replaces it each
     * time. Each wait's timeout unsubscribes the listener that its own call stored here.
     */
    public RecordFieldSource listener;

    /**
     * Opens details with no callback and with showTutorial false.
     */
    public void showContract(final MdRequestHourglassState requestState,
                             final FragmentActivity activity, String conid, String exchange) {
        showContractWithFlag(requestState, activity, conid, exchange, false);
    }

    /**
     * The exchange argument goes to setSecType. With a non-null onEligible, the callback runs
     * instead of opening contract details once the record qualifies.
     */
    public void showContractThen(final MdRequestHourglassState requestState,
                                 final FragmentActivity activity, String conid, String exchange, final Runnable onEligible) {
        ConidEx conidEx = new ConidEx(conid);
        ContractDetailsRequest request = new ContractDetailsRequest(conidEx).setSecType(exchange);
        handleContractRequest(requestState, activity, request, onEligible, false, true);
    }

    /** As above, for a contract given by its id. */
    public void showContractThen(final MdRequestHourglassState requestState,
                                 final FragmentActivity activity, int conid, String secType, final Runnable onEligible) {
        // Converts the int conid to its decimal string, e.g. 12345 becomes "12345", and delegates.
        showContractThen(requestState, activity, Integer.toString(conid), secType, onEligible);
    }

    public void showContractWithFlag(final MdRequestHourglassState requestState,
                                     final FragmentActivity activity, String conid, String exchange, final boolean showTutorial) {
        ConidEx conidEx = new ConidEx(conid);
        ContractDetailsRequest request = new ContractDetailsRequest(conidEx).setSecType(exchange);
        // showTutorial only adds FLAG_ACTIVITY_CLEAR_TOP in openContractDetails; which activity
        // class opens is chosen separately from the record.
        handleContractRequest(requestState, activity, request, null, showTutorial, true);
    }

    public void showContractRequest(final MdRequestHourglassState requestState,
                                    final FragmentActivity activity, ContractDetailsRequest request) {
        handleContractRequest(requestState, activity, request, null, false, true);
    }

    public void showContractRequestThen(final MdRequestHourglassState requestState,
                                        final FragmentActivity activity,
                                        ContractDetailsRequest request,
                                        final Runnable onEligible,
                                        boolean showTutorial) {
        handleContractRequest(requestState, activity, request, onEligible, showTutorial, true);
    }

    /**
     * Every caller in this class passes isTransparent true. The record is fetched from AppConfig
     * by conidex before either path inspects it.
     */
    public void handleContractRequest(final MdRequestHourglassState requestState, final FragmentActivity activity, ContractDetailsRequest request, final Runnable onEligible, final boolean showTutorial, final boolean isTransparent) {
        Record record = loadRecord(request.getConidEx());
        if (demoMode) {
            handleRecordWithEligibility(record, requestState, activity, request, null, onEligible, showTutorial, isTransparent);
        } else {
            handleRecordDirect(record, requestState, activity, request, onEligible, showTutorial, isTransparent);
        }
    }

    public void showPortfolioPosition(final MdRequestHourglassState requestState,
                                      final FragmentActivity activity, PortfolioPosition position, final Runnable onEligible) {
        showPortfolioPositionWithFlag(requestState, activity, position, onEligible, false);
    }

    public void showPortfolioPositionWithFlag(final MdRequestHourglassState requestState,
                                              final FragmentActivity activity, PortfolioPosition position, final Runnable onEligible, final boolean showTutorial) {
        ConidEx conidEx = new ConidEx(position.getConid());
        Record record = loadRecord(conidEx);
        ContractDetailsRequest request = new ContractDetailsRequest(conidEx).setSecType(position.getSecType());
        if (demoMode) {
            // In demo mode the position's impact-eligible value replaces the record's margin flag
            // as the eligibility value.
            handleRecordWithEligibility(record, requestState, activity, request, position.getImpactEligible(), onEligible, showTutorial, true);
        } else {
            // The instruments CSV is split and grouped, and only the first group is applied, and
            // only when it has at least one entry. An empty CSV or an empty first group leaves the
            // record's filters as they were.
            String instrumentsCsv = position.getInstruments();
            if (StringUtils.isNotEmpty(instrumentsCsv)) {
                List filters = (List) Record.buildInstrumentSets(Record.splitCsv(instrumentsCsv)).getFirst();
                if (filters.size() > 0) {
                    record.setInstrumentFilters(filters);
                }
            }
            handleRecordDirect(record, requestState, activity, request, onEligible, showTutorial, true);
        }
    }

    /**
     * An unavailable record ends with the open-failed message. A record that already has a known
     * sec type and a conid is acted on at once, without subscribing. Otherwise waitForRecord waits
     * for those fields.
     */
    public final void handleRecordDirect(Record record, final MdRequestHourglassState requestState, final FragmentActivity activity, ContractDetailsRequest request, final Runnable onEligible, final boolean showTutorial, final boolean isTransparent) {
        if (record.isUnavailable()) {
            showMessageOnUiThread(activity);
            return;
        }
        // The request's own sec type is kept unless it is empty or unknown; e.g. an empty request
        // sec type is replaced by the record's value.
        String secType = resolveSecType(record, request.getSecType());
        if (!isEligible(record, secType)) {
            waitForRecord(requestState, record, activity, request, onEligible, showTutorial, isTransparent);
            return;
        }
        if (onEligible == null) {
            // The forecast check decides which contract details activity class openContractDetails
            // launches.
            boolean shouldShowTutorial = OrderUtils.isForecastWithFeature(record);
            openContractDetails(activity, request.setSecType(secType), showTutorial, isTransparent, shouldShowTutorial);
        } else {
            onEligible.run();
        }
    }

    /**
     * After the unavailable check, every branch ends in waitForRecord. The action therefore only
     * happens from onRecordLoaded on a later record update, or not at all if the two-second
     * timeout fires first.
     */
    public final void handleRecordWithEligibility(Record record, final MdRequestHourglassState requestState, final FragmentActivity activity, ContractDetailsRequest request, Boolean eligibleOverride, final Runnable onEligible, final boolean showTutorial, final boolean isTransparent) {
        if (record.isUnavailable()) {
            showMessageOnUiThread(activity);
            return;
        }
        Boolean eligible = eligibleOverride != null ? eligibleOverride : record.getMarginFlag();
        String secType = resolveSecType(record, request.getSecType());
        // The resolved sec type is written into the request before waiting, because openFromRecord
        // does not set it again.
        request.setSecType(secType);
        if (eligible == null || !isEligible(record, secType)) {
            waitForRecord(requestState, record, activity, request, onEligible, showTutorial, isTransparent);
            return;
        }
        if (!eligible) {
            waitForRecord(requestState, record, activity, request, onEligible, showTutorial, isTransparent);
            return;
        }
        if (onEligible == null) {
            // With no caller callback, a callback is supplied that opens details through
            // openFromRecord, and onRecordLoaded's demo branch runs it as onEligible.
            waitForRecord(requestState, record, activity, request, new Runnable() {
                @Override
                public void run() {
                    openFromRecord(activity, request, showTutorial, isTransparent, record);
                }
            }, showTutorial, isTransparent);
        } else {
            waitForRecord(requestState, record, activity, request, onEligible, showTutorial, isTransparent);
        }
    }

    public final void waitForRecord(final MdRequestHourglassState requestState, final Record record,
                               final FragmentActivity activity, final ContractDetailsRequest request, final Runnable onEligible, final boolean showTutorial, final boolean isTransparent) {
        // Each call makes its own main-looper Handler, timeout and listener. The one-element array
        // lets the timeout, which is built before the listener exists, reach the listener stored
        // there afterwards.
        final Handler handler = new Handler(Looper.getMainLooper());
        final RecordFieldSource[] waitListener = new RecordFieldSource[1];
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Removing any still-posted copy of itself means that running the timeout early
                // from onRecordLoaded also cancels the delayed run. When unsubscribing reports
                // true, the changed subscription is sent through AppConfig.
                handler.removeCallbacks(this);
                if (record.unsubscribeKeepState(waitListener[0], true)) {
                    AppConfig.instance().sendSubscriptionUpdate(record);
                }
                requestState.stop();
            }
        };
        // The request state is started with this same timeout runnable before the delay is posted.
        requestState.start(timeout);
        // Stop waiting for the record's fields after two seconds
        handler.postDelayed(timeout, 2000L);

        // onRecordLoaded checks this weak reference and skips all work, with only a warning, once
        // it has cleared.
        WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
        // The callback passed with contractFilter forwards each updated record to onRecordLoaded
        // along with this call's handler and timeout.
        this.listener = new ExitStrategyController(updatedRecord -> onRecordLoaded(activityRef, record, requestState, activity, handler, timeout, onEligible, request, showTutorial, isTransparent, updatedRecord), contractFilter);
        // Filled before subscribing, so the timeout, whenever it runs, unsubscribes this call's
        // listener.
        waitListener[0] = this.listener;
        // The record is marked pending, then subscribed; a subscription update is sent only when
        // subscribeInternal returns true.
        record.setPending(true);
        if (record.subscribeInternal(listener, true)) {
            AppConfig.instance().sendSubscriptionUpdate(record);
        }
    }

    public static Record loadRecord(ConidEx conidEx) {
        // The market is "0" because isDefaultAccount returns true as written; a false result would
        // pass null.
        String market = isDefaultAccount() ? "0" : null;
        return AppConfig.instance().getRecord(conidEx, market);
    }

    public static boolean isDefaultAccount() {
        return true;
    }

    public static RecordFieldSource getListener(final ContractOpener contractOpener) {
        // Returns the listener from the most recent waitForRecord call on that instance, or null
        // before any call.
        return contractOpener.listener;
    }

    /**
     * Runs for each record update until the wait ends. Returning without touching the timeout
     * keeps the subscription open for the next update, and the delayed timeout still ends the
     * wait.
     */
    public final void onRecordLoaded(final WeakReference<FragmentActivity> activityRef, final Record record, final MdRequestHourglassState requestState, final FragmentActivity activity, Handler handler, Runnable timeout, final Runnable onEligible, final ContractDetailsRequest request, final boolean showTutorial, final boolean isTransparent, Record updatedRecord) {
        FragmentActivity currentActivity = activityRef.get();
        if (currentActivity != null) {
            // On this path the timeout runs at once, which unsubscribes and stops the hourglass.
            if (record.isUnavailable()) {
                timeout.run();
                showMessageOnUiThread(activity);
                return;
            }

            String actualSecType;
            if (demoMode) {
                Boolean marginFlag = updatedRecord.getMarginFlag();
                // A missing margin flag on the update, or an unknown sec type on the original
                // record, means keep waiting. Once both are known, the delayed run is cancelled, a
                // true flag opens details or runs onEligible, and a false flag shows the
                // not-supported dialog. timeout.run then unsubscribes and stops the request state.
                if (marginFlag == null || !isEligible(record, actualSecType = record.getSecType())) {
                    return;
                }
                handler.removeCallbacks(timeout);
                if (marginFlag) {
                    if (onEligible == null) {
                        boolean shouldShowTutorial = OrderUtils.isForecastWithFeature(updatedRecord);
                        openContractDetails(currentActivity, request.setSecType(actualSecType), showTutorial, isTransparent, shouldShowTutorial);
                    } else {
                        onEligible.run();
                    }
                } else {
                    ServiceLocator.getRecordViewer().showNotSupportedDialog(currentActivity, updatedRecord);
                }
                timeout.run();
            } else {
                // Eligibility is judged on the updated record, but the request gets the original
                // record's sec type. An ineligible update is ignored and waiting continues.
                actualSecType = updatedRecord.getSecType();
                if (isEligible(updatedRecord, actualSecType)) {
                    handler.removeCallbacks(timeout);
                    if (onEligible == null) {
                        boolean shouldShowTutorial = OrderUtils.isForecastWithFeature(updatedRecord);
                        openContractDetails(currentActivity, request.setSecType(record.getSecType()), showTutorial, isTransparent, shouldShowTutorial);
                    } else {
                        onEligible.run();
                    }
                    timeout.run();
                }
            }
        } else {
            // With the activity gone nothing opens, and the subscription stays until the delayed
            // timeout fires.
            if (demoMode) {
                Logger.warn("Activity is null during getting impact trade eligible attribute, cannot open Contract details or not supported dialog.");
            } else {
                Logger.warn("Activity is null during getting sectype.");
            }
        }
    }

    /**
     * True only when the sec type is neither empty nor the unknown code and the record has a non-empty conid.
     */
    public static boolean isEligible(Record record, String secType) {
        return !SecurityType.isUnknownName(secType)
                && StringUtils.isNotEmpty(record.getConid());
    }

    /**
     * An empty or unknown sec type is replaced by the record's sec type. Any other value is returned unchanged.
     */
    public final String resolveSecType(Record record, String secType) {
        if (!SecurityType.isUnknownName(secType)) {
            return secType;
        }
        return record.getSecType();
    }

    public final void openContractDetails(Context context, ContractDetailsRequest request, boolean showTutorial, boolean isTransparent, boolean shouldShowTutorial) {
        // shouldShowTutorial chooses the activity class from the router. The contract travels as a
        // parcelable extra, and the start is deferred through BaseUIUtil.runWhenReady.
        Intent intent = new Intent(context, ServiceLocator.getActivityRouter().getContractDetailsActivity(shouldShowTutorial));
        intent.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(request.getContract()));
        if (showTutorial) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (isTransparent) {
            intent.putExtra("zenralio.activity.transparent", true);
        }
        BaseUIUtil.runWhenReady(() -> launchActivity(context, intent));
    }

    public final void openFromRecord(FragmentActivity activity, ContractDetailsRequest request, boolean showTutorial, boolean isTransparent, Record record) {
        // Uses the record's event-trader flag, not the forecast check, to choose the activity
        // class.
        openContractDetails(activity, request, showTutorial, isTransparent, record.isEventTrader());
    }

    public static void launchActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public static void showMessageOnUiThread(final Activity activity) {
        // Deferred through BaseUIUtil.runWhenReady, the same way activity launches are in
        // openContractDetails.
        BaseUIUtil.runWhenReady(() -> ContractOpener.showMessage(activity));
    }

    public static void showMessage(final Activity activity) {
        // An activity that hosts snackbars gets the title, the message and a dismiss action; any
        // other activity gets a long Toast with the title only.
        if (activity instanceof SnackBarHost) {
            ((SnackBarHost) activity).showSnackBar(
                    AndroidResources.getString(StringIds.OPEN_FAILED_TITLE),
                    AndroidResources.getString(StringIds.OPEN_FAILED_MESSAGE),
                    new Pair<>(AndroidResources.getString(StringIds.DISMISS), (BiConsumer<Snackbar, View>) (snackbar, view) -> dismissSnackbar(snackbar, view)));
        } else {
            Toast.makeText(activity, AndroidResources.getString(StringIds.OPEN_FAILED_TITLE), Toast.LENGTH_LONG).show();
        }
    }

    public static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    public static IntFlags buildFilter() {
        // Sec type, conidex and contract status are always requested. Demo mode adds impact
        // eligibility, the record viewer's required columns and, when supported, event trader.
        // Otherwise it adds the description, the event columns when the user setting enables them,
        // and expiry, strike, right and multiplier when option details are enabled. Clarification
        // is added in either mode when supported.
        IntFlags keys = new IntFlags(ColumnIds.SEC_TYPE, ColumnIds.CONID_EX, ColumnIds.CONTRACT_STATUS);
        if (demoMode) {
            keys.add(ColumnIds.IMPACT_ELIGIBLE).merge(ServiceLocator.getRecordViewer().getRequiredColumns());
            if (FeatureFlags.isEventTraderSupported()) {
                keys.add(ColumnIds.EVENT_TRADER);
            }
        } else {
            keys.add(ColumnIds.DESCRIPTION);
            if (AppConfig.instance().getUserSettings().isEventContractsEnabled()) {
                keys.add(ColumnIds.EVENT_TRADER);
                keys.add(ColumnIds.EVENT_CONTRACT);
            }
            if (FeaturesHelper.getInstance().isOptionDetailsEnabled()) {
                keys.add(ColumnIds.EXPIRY);
                keys.add(ColumnIds.STRIKE);
                keys.add(ColumnIds.RIGHT);
                keys.add(ColumnIds.MULTIPLIER);
            }
        }
        if (FeatureFlags.isClarificationSupported()) {
            keys.add(ColumnIds.CLARIFICATION);
        }
        return keys;
    }
}
