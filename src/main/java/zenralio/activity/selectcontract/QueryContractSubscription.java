/*
 * Keeps the state of a contract search and selection across the query screens it is attached to,
 * and turns listener callbacks into screen updates through a set of flag states. search() records
 * the trimmed query, clears the current state and stores the returned request id by search kind.
 * onSearchResult() matches the id back, stores groups, type-ahead results or keyed cache entries,
 * and finishes the group-loaded state, whose activate() pushes them all to the screen. A chosen
 * contract is looked up again by symbol and conid, matched in onSearchResult() and routed by
 * ContractSelectedHandler. Picked items go back through the single or multi exit state.
 */
package zenralio.activity.selectcontract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.combo.OptionChainActivity;
import zenralio.activity.combo.webapp.WebAppComboActivity;
import zenralio.impact.promo.ImpactPromoWebAppType;
import zenralio.impact.search.ContractSearchHistory;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppInstance;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.options.OptionsWizardParams;
import zenralio.shared.selectcontract.RedirectTarget;
import zenralio.shared.util.ResultCodes;

import app.bridge.SubscriptionManager;

import contract.ContractMessage;
import contract.BriteZa;

import app.contracts2.ConidEx;
import app.contracts2.ContractAttributes;
import app.contracts2.ContractOpener;
import app.contracts2.ContractSection;
import contractdata.SearchResultItem;
import app.contracts2.SecurityType;
import app.contracts2.SymbolSearchResult;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts.select.BriteZaListener;
import app.contracts.select.ForecastContractDataManager;
import contractselect.SelectorModel;

import control.AppConfig;
import control.FeatureFlags;
import control.MktDataAvailability;
import control.Record;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import app.android.Refreshable;
import app.android.ServiceLocator;

import promo.PromoDialogs;

import contract.ContractDetailsBuilder;

import q7.ExitStrategyController;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QueryContractSubscription extends ActivityBaseHolder
        implements BriteZaListener, Refreshable {

    // whether activity was launched
    public boolean launched;
    /**
     * Nullable flag; onSearchResult sets it back to null whenever a result for the current query
     * arrives.
     */
    public Boolean waitingFlag;
    /**
     * Trimmed text of the latest search; result and symbol callbacks carrying any other text leave
     * the stored lists untouched.
     */
    public String query;
    /**
     * Text of the latest search of each kind. search() clears one record when the other kind
     * targets different text. An unkeyed type-ahead result with both records equal and no
     * traditional request outstanding sets resultState to 1 and clears both.
     */
    public String lastTypeAheadQuery;
    public String lastTraditionalQuery;
    /**
     * Ids of the outstanding request of each kind, set by search() and cleared when their result
     * arrives; a result whose id matches neither is classified by searchType.
     */
    public String traditionalRequestId;
    public String typeAheadRequestId;
    /**
     * Non-separator sections from the latest traditional result; null when that result had none or
     * when an unpaired type-ahead result reset them.
     */
    public List groups;
    public List typeAheadResults;
    public List filteredResults;
    /**
     * Set to 1 when a type-ahead result closes a matching pair, or when a traditional result
     * arrives while filteredResults is non-empty; set to 0 otherwise.
     */
    public int resultState;
    public List pendingContracts;
    public boolean clearTop;
    public boolean exitPending;
    public boolean autoSubscribe;
    public ExitStrategyController request;
    public ContractMessage.SearchType searchType;
    /**
     * Ints stored under a null qualifier; entries with a qualifier go to intArrayMap. Both are
     * cleared on each unkeyed type-ahead result.
     */
    public int[] intArray;
    /**
     * True from startContractSelection() until the next search result or symbol callback settles
     * or abandons the pick.
     */
    public boolean pendingSelection;
    public BriteZa.QuickAddToWatchlist quickAddWatchlist;
    public ContractSection selectedGroup;
    public contract.Contract selectedContract;
    public boolean returnOnExit;
    public RedirectTarget redirectTarget;
    /**
     * When non-empty, type-ahead results are stored under this key in typeAheadCache instead of
     * replacing the main results.
     */
    public String typeAheadKey;
    public String pendingQuery;
    /**
     * Replays the last search() call with all its original arguments; requery() runs it.
     */
    public Runnable lastSearch;
    public final HourglassState typeAheadFlag = new HourglassState(true, null);
    public final TypeAheadRunOnce typeAheadRunOnce = new TypeAheadRunOnce();
    public final TypeAheadLoadingState typeAheadLoadingState = new TypeAheadLoadingState();
    public final TypeGroupLoadedState groupLoadedState = new TypeGroupLoadedState();
    public final TypeGroupLoadFailedState groupLoadFailedState = new TypeGroupLoadFailedState();
    /**
     * Routes a picked contract to its next screen; onQuickAdd() finishes it after storing the
     * mode.
     */
    public final BaseFlagState watchlistState = new ContractSelectedHandler(this);
    public final SingleExitState singleExitState = new SingleExitState();
    public final MultiExitState multiExitState = new MultiExitState();
    public final OpenAlraFenState alraFenState = new OpenAlraFenState();
    public final MessageState errorState = new MessageState();
    public final SelectorModel selector = new SelectorModel(this);
    /**
     * Insertion-ordered cache of keyed type-ahead results, cleared by every unkeyed type-ahead
     * result and by onSymbolChosen's unkeyed reset.
     */
    public final Map<String, List> typeAheadCache = new LinkedHashMap<>();
    public BriteZa.QuickAddToWatchlist quickAddMode =
            BriteZa.QuickAddToWatchlist.NONE;
    public final Map<String, int[]> intArrayMap = new HashMap<>();
    public String sourceTagValue = "";
    public OptionsUtils.ComboWebAppStartupMode startupMode = OptionsUtils.ComboWebAppStartupMode.REGULAR;

    public QueryContractSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * The static accessors and launch helpers below only forward to fields and instance methods;
     * ContractSelectedHandler reaches the subscription through them.
     */
    public static OptionsUtils.ComboWebAppStartupMode getStartupMode(QueryContractSubscription subscription) {
        return subscription.startupMode;
    }

    public static List getGroups(QueryContractSubscription subscription) {
        return subscription.groups;
    }

    public static String getQuery(QueryContractSubscription subscription) {
        return subscription.query;
    }

    public static ContractMessage.SearchType getSearchType(QueryContractSubscription subscription) {
        return subscription.searchType;
    }

    public static int getResultState(QueryContractSubscription subscription) {
        return subscription.resultState;
    }

    public static List getFilteredResults(QueryContractSubscription subscription) {
        return subscription.filteredResults;
    }

    public static List getTypeAheadResults(QueryContractSubscription subscription) {
        return subscription.typeAheadResults;
    }

    public static Map getTypeAheadCache(QueryContractSubscription subscription) {
        return subscription.typeAheadCache;
    }

    public static BriteZa.QuickAddToWatchlist getQuickAddMode(QueryContractSubscription subscription) {
        return subscription.quickAddMode;
    }

    public static ExitStrategyController getRequest(QueryContractSubscription subscription) {
        return subscription.request;
    }

    public static SelectorModel getSelector(QueryContractSubscription subscription) {
        return subscription.selector;
    }

    public static TypeGroupLoadedState getGroupLoadedState(QueryContractSubscription subscription) {
        return subscription.groupLoadedState;
    }

    public static void updateExitPending(QueryContractSubscription subscription, boolean exitPending) {
        subscription.exitPending = exitPending;
    }

    public static void updateLaunched(QueryContractSubscription subscription, boolean launched) {
        subscription.launched = launched;
    }

    public static void launchSelect(QueryContractSubscription subscription, Intent select) {
        subscription.startSelectActivity(select);
    }

    public static void saveRecent(QueryContractSubscription subscription, ContractSection group, String symbol) {
        subscription.saveToRecentInstruments(group, symbol);
    }

    public static void launchOptionChain(QueryContractSubscription subscription, Activity activity, String typeCode,
                                         ContractSection group) {
        subscription.openOptionChain(activity, typeCode, group);
    }

    public static void launchOptionsSection(QueryContractSubscription subscription, Activity activity,
                                            BriteZa.SectionData data, ContractSection group) {
        subscription.openOptionsSection(activity, data, group);
    }

    public static void launchWebAppCombo(QueryContractSubscription subscription, Activity activity, String typeCode,
                                         ContractSection group) {
        subscription.openWebAppCombo(activity, typeCode, group);
    }

    public static SecurityType regionOf(QueryContractSubscription subscription, ContractSection group) {
        return subscription.resolveRegionFor(group);
    }

    @Override
    public String loggerName() {
        return "QueryContractSubscription";
    }

    public String getPendingQuery() {
        return pendingQuery;
    }

    /**
     * Delivers search results to the query screen. The loaded field records whether
     * checkEmptyList() has already run since the last finish().
     */
    public class TypeGroupLoadedState extends DialogState {

        public boolean loaded;
        public boolean pendingFlag;

        @Override
        public void onEnter() {
        }

        @Override
        public void onLeave() {

        }

        /**
         * Returns true once after markPendingLoad(), consuming the flag, and defers to the base
         * check afterwards.
         */
        @Override
        public boolean isDone() {
            if (pendingFlag) {
                pendingFlag = false;
                return true;
            }
            return super.isDone();
        }

        /**
         * On a query screen, this passes the groups, type-ahead list, query, result state, search
         * type, filtered list and cache in one call. Any other or absent activity is logged, and
         * this state is set again on the subscription.
         */
        @Override
        public void activate() {
            AbstractContractSelectActivity activity = (AbstractContractSelectActivity)
                    QueryContractSubscription.this.activity();
            if (activity instanceof BaseQueryContractActivity) {
                BaseQueryContractActivity qca = (BaseQueryContractActivity)activity;
                qca.typeGroupLoaded(getTypeGroups(), getTypeAheadList(), getQueryText(),
                        getResultStateValue(), searchType, getFilteredList(), getTypeAheadMap());
                // checkEmptyList() runs only on the first activation after finish() or
                // resetLoaded(false).
                if (!loaded) {
                    loaded = true;
                    qca.checkEmptyList();
                }
            } else {
                if (activity != null) {
                    logger().log("TypeGroupLoaded is called form activity=" + activity + "[" +
                            activity.getClass().getName() + "];", true);
                } else {
                    logger().err("Activity is null for TypeGroupLoaded");
                }
                QueryContractSubscription.this.setState(TypeGroupLoadedState.this);
            }
        }

        /**
         * Clearing loaded here makes the next delivery check for an empty list again.
         */
        @Override
        public void finish() {
            loaded = false;
            super.finish();
        }

        public void markPendingLoad() {
            pendingFlag = true;
        }

        /**
         * Calls the base finish directly so the given loaded value survives; markTypeAheadLoaded()
         * passes true so the next delivery skips the empty-list check.
         */
        public void resetLoaded(boolean loaded) {
            this.loaded = loaded;
            super.finish();
        }
    }

    /**
     * Reports a failed lookup to the query screen with the current search type; when no query
     * screen is attached, it logs and sets itself again.
     */
    public class TypeGroupLoadFailedState extends DialogState{

        @Override
        public void onEnter() {
        }

        @Override
        public void onLeave() {

        }

        @Override
        public void activate() {
            Activity activity = QueryContractSubscription.this.activity();
            if (activity instanceof BaseQueryContractActivity) {
                BaseQueryContractActivity qca = (BaseQueryContractActivity)activity;
                qca.typeAheadFailed(searchType);
            } else {
                if (activity != null) {
                    logger().log("TypeGroupLoadFailed is called form activity=" + activity + "[" +
                            activity.getClass().getName() + "];", true);
                } else {
                    logger().err("Activity is null for TypeGroupLoadFailed");
                }
                QueryContractSubscription.this.setState(TypeGroupLoadFailedState.this);
            }
        }

    }

    public List getTypeGroups() {
        return groups;
    }

    public String getQueryText() {
        return query;
    }

    @Override
    public void attachTo(Activity activity) {
        attachIfNotLaunched((AbstractContractSelectActivity) activity);
    }

    /**
     * Attaches only query screens, and only while launched is false; otherwise the call does
     * nothing.
     */
    public void attachIfNotLaunched(AbstractContractSelectActivity activity) {
        if (!launched) {
            if (activity instanceof BaseQueryContractActivity) {
                super.attachTo(activity);
            }
        }
    }

    /**
     * Saves the pick to recent instruments unless its quote type is bond, using the quote's
     * fallback symbol when the section symbol is null or empty. Without a selected section nothing
     * is saved, but the exit still proceeds with the item and the current redirect target.
     */
    @Override
    public void onItemSelected(ContractSelectedParcelable item) {
        ContractSection group = selector.getSelectedSection();
        if(group != null) {
            ContractDetailsBuilder quoteData = item.getQuoteItem();
            String secType = quoteData.getTypeCode();
            if(!SecurityType.BOND.matchesCode(secType)) {
                String symbol = group.getSymbol();
                if (StringUtils.isNullOrEmpty(symbol)) {
                    symbol = quoteData.getFallbackSymbol();
                }
                saveToRecentInstruments(group, symbol);
            }
        } else {
            logger().err(".finalContractSelected can't save recent instrument");
        }
        SingleExitState.store(singleExitState, item, redirectTarget);
        singleExitState.finish();
    }

    @Override
    public void onItemsSelected(ContractSelectedParcelable[] items) {
        MultiExitState.store(multiExitState, items, redirectTarget);
        multiExitState.finish();
    }

    /**
     * Reloads on the UI thread, and only when the attached screen is a ContractSelectActivity.
     */
    @Override
    public void onCancel() {
        runOnUiThread(this::reloadContracts);
    }

    public final void reloadContracts() {
        Activity activity = activity();
        if(activity instanceof ContractSelectActivity) {
            ((ContractSelectActivity)activity).reload();
        }
    }

    /**
     * Clears the current flag state; search() and clearPendingSearches() rely on it to drop
     * whatever was showing.
     */
    @Override
    public void onClear() {
        setState(null);
    }

    /**
     * The mode is stored before the handler state is finished, because the handler's plain select
     * path reads it through getQuickAddMode().
     */
    @Override
    public void onQuickAdd(BriteZa.QuickAddToWatchlist mode) {
        quickAddMode = mode;
        watchlistState.finish();
    }

    /**
     * The contracts are stored before the UI-thread post, which reads pendingContracts when it
     * runs.
     */
    @Override
    public void onQuickAddAll(List contracts,
                              BriteZa.QuickAddToWatchlist mode) {
        pendingContracts = contracts;
        runOnUiThread(() -> quickAddToWatchlist(mode));
    }

    public final void quickAddToWatchlist(BriteZa.QuickAddToWatchlist mode) {
        AbstractContractSelectActivity activity = (AbstractContractSelectActivity)activity();
        if (activity != null) {
            activity.quickAddToWatchlist(pendingContracts, mode);
        }
    }

    /**
     * Shows the text as a message on the attached screen, posted to the UI thread.
     */
    @Override
    public void onSearch(String query) {
        runOnUiThread(() -> showMessage(query));
    }

    /**
     * Finishes the hourglass state; record fetches and forecast fetches call this first.
     */
    @Override
    public void onRefreshRequested() {
        typeAheadFlag.finish();
    }

    /**
     * Works in two independent parts. First, a pending contract pick is settled from the results.
     * Then, if the result belongs to the current query, it is stored by search kind and the
     * group-loaded state is finished.
     */
    @Override
    public void onSearchResult(String requestQuery, String requestId, List results, List typeResults,
                               String redirect) {
        if (pendingSelection) {
            ArrayList candidates = new ArrayList<>();
            boolean selected = false;
            for (SearchResultItem item : (List<SearchResultItem>) results) {
                if (item instanceof ContractSection) {
                    ContractSection group = (ContractSection) item;
                    // Only sections with selectedGroup's conid are searched; their contracts must
                    // share selectedContract's security type, and bag types must also have equal
                    // attributes.
                    if (group.getConid() == selectedGroup.getConid()) {
                        for (contract.Contract candidate : group.getContracts()) {
                            // The first match whose trading class equals the selected one, or
                            // where both are empty, is chosen, and later exact matches are
                            // skipped. Example: with the selected class empty and candidates with
                            // classes W and then empty, W is kept as a fallback and the empty one
                            // is picked.
                            if (candidate.getSecType().equals(selectedContract.getSecType())
                                    && (!SecurityType.fromCode(selectedContract.getSecType()).isBagType()
                                    || ContractAttributes.fromString(selectedContract.getAttributes())
                                    .equals(ContractAttributes.fromString(candidate.getAttributes())))) {
                                // exact match when both trading classes are empty or equal
                                if (!StringUtils.isNotEmpty(selectedContract.getTradingClass())
                                        && !StringUtils.isNotEmpty(candidate.getTradingClass())
                                        || StringUtils.areEqual(selectedContract.getTradingClass(),
                                        candidate.getTradingClass())) {
                                    if (!selected) {
                                        finishSelection(candidate, group);
                                    }
                                    selected = true;
                                    continue;
                                }
                                candidates.add(new Pair(candidate, group));
                            }
                        }
                    }
                }
            }
            // With no exact match, the first fallback in result order is used. With no candidates
            // at all nothing is selected, yet the pending pick is still cleared.
            if (!selected && !candidates.isEmpty()) {
                finishSelection((contract.Contract) ((Pair) candidates.get(0)).first,
                        (ContractSection) ((Pair) candidates.get(0)).second);
            }
            pendingSelection = false;
        }
        // Results for text other than the current query only serve the pending pick above.
        if (requestQuery.equals(query)) {
            ContractMessage.SearchType type;
            // The request id decides the kind of result; an id matching neither outstanding
            // request falls back to the current searchType.
            if (StringUtils.areEqual(requestId, typeAheadRequestId)) {
                type = ContractMessage.SearchType.TYPE_AHEAD;
            } else if (StringUtils.areEqual(requestId, traditionalRequestId)) {
                type = ContractMessage.SearchType.TRADITIONAL;
            } else {
                type = searchType;
            }
            switch (type) {
                case TYPE_AHEAD:
                    typeAheadRequestId = null;
                    // An unkeyed type-ahead result replaces the main lists and clears the keyed
                    // cache; a keyed one only fills its cache entry and does not mark a pending
                    // load.
                    if (StringUtils.isNullOrEmpty(typeAheadKey)) {
                        typeAheadResults = results;
                        filteredResults = filterSupportedTypes(typeResults);
                        typeAheadCache.clear();
                        // Example: type-ahead and traditional searches for the same text, with the
                        // traditional result already in so its id is null, give resultState 1 and
                        // clear the pair. Otherwise groups are dropped and resultState is 0.
                        if (StringUtils.areEqual(lastTypeAheadQuery, lastTraditionalQuery)
                                && traditionalRequestId == null) {
                            resultState = 1;
                            lastTypeAheadQuery = null;
                            lastTraditionalQuery = null;
                        } else {
                            groups = null;
                            resultState = 0;
                        }
                        groupLoadedState.markPendingLoad();
                        intArray = null;
                        intArrayMap.clear();
                        break;
                    }
                    typeAheadCache.put(typeAheadKey, results);
                    break;
                case TRADITIONAL:
                    traditionalRequestId = null;
                    List found = null;
                    // Every non-separator item is cast to ContractSection; a null or empty result
                    // leaves groups null.
                    if (results != null && !results.isEmpty()) {
                        for (SearchResultItem item : (List<SearchResultItem>) results) {
                            if (!item.isSeparator()) {
                                ContractSection group = (ContractSection) item;
                                if (found == null) {
                                    found = new ArrayList<>();
                                }
                                found.add(group);
                            }
                        }
                    }
                    groups = found;
                    // resultState here follows the filtered type list left by an earlier
                    // type-ahead result, not the traditional groups just stored.
                    if (filteredResults != null && !filteredResults.isEmpty()) {
                        resultState = 1;
                    } else {
                        resultState = 0;
                    }
                    groupLoadedState.markPendingLoad();
                    break;
                default:
                    break;
            }
            // These steps run for every current-query result of either kind, including keyed
            // type-ahead ones, and end by finishing the group-loaded state.
            waitingFlag = null;
            redirectTarget = RedirectTarget.Companion.fromString(redirect);
            searchType = type;
            groupLoadedState.finish();
        }
    }

    /**
     * Carries an intent and a flag to openAlraFenIfAvailable on a query screen;
     * launchAfterResolve() fills it through deliver().
     */
    public class OpenAlraFenState extends BaseOpenState {
        public Intent intent;
        public boolean returnOnExit;

        public static void deliver(OpenAlraFenState state, Intent intent, boolean flag) {
            state.store(intent, flag);
        }

        @Override
        public void open(Activity activity) {
            openAlraFen((AbstractContractSelectActivity)activity);
        }

        /**
         * Ignored while this state is already the subscription's current flag state, so a second
         * delivery before the first is handled is dropped and the first intent is kept.
         */
        public final void store(Intent intent, boolean flag) {
            if (QueryContractSubscription.this.flagState() == this) {
                return;
            }
            this.intent = intent;
            returnOnExit = flag;
            this.finish();
        }

        public void openAlraFen(AbstractContractSelectActivity activity) {
            if (activity instanceof BaseQueryContractActivity) {
                ((BaseQueryContractActivity)activity).openAlraFenIfAvailable(intent,
                        returnOnExit);
            }
        }
    }

    /**
     * Hands one picked item and its redirect target back to the query screen through
     * exitActivity().
     */
    public class SingleExitState extends ExitActivityState {
        public ContractSelectedParcelable target;
        public RedirectTarget targetRedirect;

        public static void store(SingleExitState state, ContractSelectedParcelable target,
                                 RedirectTarget targetRedirect) {
            state.setTargetData(target, targetRedirect);
        }

        @Override
        public void onExit() {
            // The unchecked cast relies on activate() having entered onExit() only for a
            // BaseQueryContractActivity.
            AbstractContractSelectActivity activity = (AbstractContractSelectActivity)activity();
            if (activity != null) {
                ((BaseQueryContractActivity) activity).exitActivity(target, targetRedirect);
            }
        }

        public final void setTargetData(ContractSelectedParcelable target,
                                        RedirectTarget targetRedirect) {
            this.target = target;
            this.targetRedirect = targetRedirect;
        }
    }

    public class MultiExitState extends ExitActivityState {
        public ContractSelectedParcelable[] targets;
        public RedirectTarget targetRedirect;

        public static void store(MultiExitState state, ContractSelectedParcelable[] targets,
                                 RedirectTarget targetRedirect) {
            state.setTargetData(targets, targetRedirect);
        }

        @Override
        public void onExit() {
            AbstractContractSelectActivity activity = (AbstractContractSelectActivity)activity();
            if (activity instanceof BaseQueryContractActivity) {
                ((BaseQueryContractActivity)activity).exitActivity(targets, targetRedirect);
            }
        }

        public final void setTargetData(ContractSelectedParcelable[] targets,
                                        RedirectTarget targetRedirect) {
            this.targets = targets;
            this.targetRedirect = targetRedirect;
        }
    }

    /**
     * Base for exit states: isDone() mirrors the finished flag, which activate() sets according to
     * the attached activity.
     */
    public abstract class ExitActivityState extends BaseFlagState {

        public ExitActivityState() {
            super(false);
        }

        public boolean finished;

        @Override
        public boolean isDone() {
            return finished;
        }

        /**
         * On a query screen, the exit goes to onExit() and the state stays set and unfinished. On
         * any other activity, it returns RESULT_OK and closes that activity. With no activity, it
         * is only marked finished.
         */
        @Override
        public void activate() {
            Activity activity = activity();
            if (activity instanceof BaseQueryContractActivity) {
                finished = false;
                // Clearing exitPending here keeps finishIfExitPending() from closing the screen
                // afterwards.
                QueryContractSubscription.updateExitPending(QueryContractSubscription.this, false);
                onExit();
                QueryContractSubscription.this.setState(this);
            } else if (activity != null) {
                finished = true;
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                finished = true;
            }
        }

        @Override
        public void reset() {
        }

        public abstract void onExit();
    }

    public QueryContractSubscription withLaunched(boolean launched) {
        this.launched = launched;
        return this;
    }

    /**
     * One-shot: the flag is cleared before the given activity is finished, so a second call does
     * nothing.
     */
    public void finishIfExitPending(Activity activity) {
        if (exitPending) {
            exitPending = false;
            activity.finish();
        }
    }

    /**
     * Finishes the group-loaded state with loaded already true, so that delivery skips
     * checkEmptyList().
     */
    public void markTypeAheadLoaded() {
        groupLoadedState.resetLoaded(true);
    }


    /**
     * Drives the type-ahead loading indicator: activate() turns it on and onLeave() turns it off,
     * each only when a screen is attached.
     */
    public class TypeAheadLoadingState extends DialogState {

        /**
         * Each visibility check also posts a hide to the UI thread before deferring to the base
         * check.
         */
        @Override
        public boolean shouldShow() {
            QueryContractSubscription.this.runOnUiThread(this::hideLoading);
            return super.shouldShow();
        }

        @Override
        public void onEnter() {
        }

        @Override
        public void onLeave() {
            setTypeAheadLoading(false);
        }

        @Override
        public void activate() {
            setTypeAheadLoading(true);
        }

        private void setTypeAheadLoading(boolean loading) {
            AbstractContractSelectActivity typeAheadScreen = (AbstractContractSelectActivity)QueryContractSubscription.this.activity();
            if (typeAheadScreen != null) {
                typeAheadScreen.setTypeAheadLoading(loading);
            }
        }

        public final void hideLoading() {
            setTypeAheadLoading(false);
        }
    }

    /**
     * Opens the promo dialog of its type on the screen's fragment manager; refresh() creates these
     * states for the dialog callbacks.
     */
    public class PromoState extends BaseOpenState {
        public final ImpactPromoWebAppType promoType;

        public PromoState(ImpactPromoWebAppType promoType) {
            this.promoType = promoType;
        }

        @Override
        public void open(Activity activity) {
            showPromo((AbstractContractSelectActivity)activity);
        }

        public void showPromo(AbstractContractSelectActivity activity) {
            PromoDialogs.showPromo(activity.getSupportFragmentManager(), promoType);
        }
    }

    public class PromoOptionsState extends BaseOpenState {

        @Override
        public void open(Activity activity) {
            showPromoOptions((AbstractContractSelectActivity)activity);
        }

        public void showPromoOptions(AbstractContractSelectActivity activity) {
            PromoDialogs.showPromoOptions(activity.getSupportFragmentManager());
        }
    }

    public enum ScreenState {
        QUERY_RESULT,
        RECENT_SEARCH,
        UNSPECIFIED,
        TYPE_AHEAD_SEARCH
    }

    public final void showMessage(String query) {
        AbstractContractSelectActivity activity = (AbstractContractSelectActivity) activity();
        if (activity != null) {
            activity.showMessage(query);
        }
    }

    /**
     * Chain: the record fetch, then postIntent() on the app instance, then
     * OpenAlraFenState.store(). The bid-only answer becomes that state's returnOnExit flag.
     */
    public void launchAfterResolve(Intent intent, ContractSelectedParcelable item) {
        fetchRecordThenCall(item, qualify -> launchIntent(intent, qualify));
    }

    /**
     * Subscribes to the item's quote record for symbol, market-data availability and security
     * type. It answers through qualify either with the bid-only check of the first update carrying
     * availability, or with false after 3000 ms.
     */
    public final void fetchRecordThenCall(ContractSelectedParcelable item, ResultCallback qualify) {
        Record record = AppConfig.instance().getRecord(item.getQuoteId());
        IntFlags mask = new IntFlags(ColumnIds.SYMBOL, ColumnIds.MKT_DATA_AVAILABILITY, ColumnIds.SEC_TYPE);
        onRefreshRequested();
        // Uses the main-looper handler, so the timeout runs on the UI thread.
        Handler h = new Handler(Looper.getMainLooper());
        Runnable later = new Runnable() {
            @Override
            public void run() {
                // The timeout drops any other posting of itself, unsubscribes the record and
                // reports false.
                h.removeCallbacks(this);
                record.unsubscribe(request);
                qualify.onResult(false);
            }
        };
        // The same runnable is also handed to the run-once state, which enqueues it and finishes.
        TypeAheadRunOnce.runOnce(typeAheadRunOnce, later);
        h.postDelayed(later, 3_000);
        // The new controller replaces request, which both the timeout and the load path
        // unsubscribe.
        request = new ExitStrategyController(r -> onRecordLoaded(h, later, record, qualify, r), mask);
        record.subscribe(request);
    }

    /**
     * Updates without availability are ignored, leaving the subscription and the timeout in place.
     * The first update with availability cancels the timeout, unsubscribes and reports whether the
     * data is bid-only.
     */
    public final void onRecordLoaded(Handler handler, Runnable timeout, Record record, ResultCallback qualify, Record loadedRecord) {
        String availability = loadedRecord.getMktDataAvailability();
        if (availability != null) {
            handler.removeCallbacks(timeout);
            record.unsubscribe(request);
            qualify.onResult(MktDataAvailability.isBidOnly(availability));
        }
    }

    public final void launchIntent(Intent intent, boolean qualify) {
        postIntent(intent, qualify);
    }

    public final void postIntent(Intent intent, boolean qualify) {
        Runnable launch = () -> deliverIntent(intent, qualify);
        AppInstance.getInstance().post(launch);
    }

    public final void deliverIntent(Intent intent, boolean qualify) {
        OpenAlraFenState.deliver(alraFenState, intent, qualify);
    }

    /**
     * launched is set before the activity check, so it stays true even when no activity is
     * attached and nothing starts.
     */
    public final void startSelectActivity(Intent select) {
        launched = true;
        // With clearTop, the flag is added and a pending exit is left alone; without it, a pending
        // exit finishes the current activity before the start.
        if (clearTop) {
            select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Activity activity = activity();
        if (activity != null) {
            if (!clearTop) {
                finishIfExitPending(activity);
            }
            activity.startActivityForResult(select, ResultCodes.REQUEST_SELECT_CONTRACT);
        }
    }

    /**
     * Saves the section as recent, then opens the chain with the conid/exchange key, the region
     * code, the forced flag and the intent counter (-1 when absent).
     */
    public final void openOptionChain(Activity activity, String typeCode, ContractSection group) {
        ConidEx conidEx = new ConidEx(group.getConid(), group.getExchange());
        String symbol = group.getSymbol();
        saveToRecentInstruments(group, symbol);
        Intent select = OptionChainActivity.getStartActivityIntent(activity, conidEx.toKey(), symbol,
                resolveRegionFor(group).getCode(), typeCode, selector.isForced(),
                activity.getIntent().getIntExtra("zenralio.intent.counter", -1));
        // With clearTop, an existing option-chain subscription has its key stored and loses
        // keep-alive before the new screen starts.
        if (clearTop) {
            BaseSubscription contractHolder = SubscriptionManager.getOptionChainContract();
            if (contractHolder != null) {
                SubscriptionManager.storeSubscriptionKey(contractHolder);
                contractHolder.setKeepAlive(false);
            }
        }

        startSelectActivity(select);
    }

    /**
     * The first match wins, checked in the order stock, index, forex; anything else gives UNKNOWN.
     */
    public final SecurityType resolveRegionFor(ContractSection group) {
        if (group.isStock()) {
            return SecurityType.STOCK;
        }
        if (group.isIndex()) {
            return SecurityType.INDEX;
        }
        if (group.isForex()) {
            return SecurityType.FOREX;
        }
        return SecurityType.UNKNOWN;
    }

    /**
     * Always uses the REGULAR startup mode, while the handler's direct combo launch uses
     * startupMode.
     */
    public final void openWebAppCombo(Activity activity, String typeCode, ContractSection group) {
        int conid = group.getConid();
        String symbol = group.getSymbol();
        String exchange = group.getExchange();
        saveToRecentInstruments(group, symbol);
        OptionsUtils.OptionsParamsBuilder builder = OptionsUtils.OptionsParamsBuilder
                .build(OptionsUtils.ComboWebAppStartupMode.REGULAR, new ConidEx(conid, exchange), symbol,
                        resolveRegionFor(group), SecurityType.fromCode(typeCode), true);
        Intent select = WebAppComboActivity.getStartActivityIntent(activity, builder, selector.isForced());

        startSelectActivity(select);
    }

    public final void openOptionsSection(Activity activity, BriteZa.SectionData data,
                                         ContractSection group) {
        String symbol = group.getSymbol();
        saveToRecentInstruments(group, symbol);
        // The conid is passed as a decimal string, and a null type code from the section data
        // defaults to options.
        OptionsWizardParams params = new OptionsWizardParams(Integer.toString(group.getConid()),
                data.getTypeCode() == null ? SecurityType.OPTIONS.getCode() : data.getTypeCode(), symbol);
        startSelectActivity(ServiceLocator.getOptionsNavigator().createSettingsIntent(activity, params));
    }


    /**
     * Event contracts and unknown sections are skipped entirely while the feature flag is on.
     */
    public final void saveToRecentInstruments(ContractSection group, String symbol) {
        int conid = group.getConid();
        String type = group.getSecType();
        if(FeatureFlags.isEnabled() && (StringUtils.areEqual(type, SecurityType.EVENT_CONTRACT.getCode()) || group.isUnknown())) {
            return;
        }
        // The selector's ConidEx is used when it is set and the section lacks a conid (-1) or a
        // type. If it names the same conid, a section conid other than -1 is rebuilt with the
        // section's exchange, and -1 gives null. Example: selector 100 and section conid -1 keep
        // the selector's 100. Otherwise the section's own conid and exchange are used.
        ConidEx selected = new ConidEx(selector.getConidEx());
        if (!selected.isEmpty() && (conid == -1 || StringUtils.isNullOrEmpty(type))) {
            if (selected.getConid() == conid) {
                selected = conid != -1 ? new ConidEx(conid, group.getExchange()) : null;
            }
        } else {
            selected = new ConidEx(conid, group.getExchange());
        }
        Activity activity = activity();
        // Nothing is saved without a ConidEx, a non-empty symbol and an attached activity; the
        // values are logged instead.
        if (selected != null && StringUtils.isNotEmpty(symbol) && activity != null) {
            ContractSearchHistory.Store.save(activity, symbol, selected, sourceTagValue);
        } else {
            logger().err(String.format(".saveToRecentInstruments. Record to recent search was not added. ConidEx:%s, Symbol:%s, Activity:%s", conid, symbol, activity));
        }
    }

    /**
     * A null mode is rejected with NullPointerException before anything is stored.
     */
    public QueryContractSubscription setStartupMode(OptionsUtils.ComboWebAppStartupMode mode) {
        Objects.requireNonNull(mode);
        this.startupMode = mode;
        return this;
    }

    public void setResultState(int state) {
        this.resultState = state;
    }

    public List getFilteredList() {
        return filteredResults;
    }

    public int getResultStateValue() {
        return resultState;
    }

    public Map getTypeAheadMap() {
        return typeAheadCache;
    }

    public List getTypeAheadList() {
        return typeAheadResults;
    }

    /**
     * A pending pick is abandoned: the symbol is shown as a message, the group-loaded state is
     * finished and the flag is cleared. For the current query, type-ahead results are reset (or
     * the keyed cache entry is set empty). Traditional results are reset with pendingQuery
     * remembering the text. The failed state is then finished.
     */
    @Override
    public void onSymbolChosen(String query, String symbol) {
        if(pendingSelection) {
            onSearch(symbol);
            groupLoadedState.finish();
            pendingSelection = false;
        }
        if (query.equals(this.query)) {
            if (searchType == ContractMessage.SearchType.TYPE_AHEAD) {
                if (StringUtils.isNullOrEmpty(typeAheadKey)) {
                    typeAheadResults = new ArrayList<>();
                    groups = null;
                    filteredResults = null;
                    typeAheadCache.clear();
                    resultState = 0;
                } else {
                    typeAheadCache.put(typeAheadKey, new ArrayList<>());
                }
            } else {
                typeAheadResults = new ArrayList<>();
                pendingQuery = query;
                groups = null;
                resultState = 0;
            }

            groupLoadFailedState.finish();
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * Sets the hourglass state and then the type-ahead loading state again on each resume.
     */
    @Override
    public void onResume() {
        setState(typeAheadFlag);
        setState(typeAheadLoadingState);
    }

    /** Set when the search picked its only result itself. */
    public QueryContractSubscription setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
        return this;
    }

    /**
     * With clearTop, started screens get FLAG_ACTIVITY_CLEAR_TOP and an existing option-chain
     * subscription is released.
     */
    public QueryContractSubscription setClearTop(boolean clearTop) {
        this.clearTop = clearTop;
        return this;
    }

    public boolean isExitPending() {
        return exitPending;
    }

    public interface ResultCallback {
        void onResult(boolean qualify);
    }

    public SelectorModel getSelectorHolder() {
        return selector;
    }

    /**
     * A null qualifier uses the single intArray slot, and other qualifiers are kept in
     * intArrayMap; getIntsFor() reads from the same place.
     */
    public QueryContractSubscription putIntsFor(String qualifier, int[] val) {
        if (qualifier == null) {
            this.intArray = val;
        } else {
            intArrayMap.put(qualifier, val);
        }
        return this;
    }

    public int[] getIntsFor(String qualifier) {
        return qualifier == null ? intArray : intArrayMap.get(qualifier);
    }

    public void showLoadError() {
        errorState.show(AndroidResources.getString(zenralio.app.R.string.COULD_NOT_LOAD_CONTRACT));
    }

    public QueryContractSubscription setWaitingFlag(Boolean waitingFlag) {
        this.waitingFlag = waitingFlag;
        return this;
    }

    public Boolean getWaitingFlag() {
        return waitingFlag;
    }

    /**
     * Keeps, in order, the type entries whose security type maps to a supported type; all other
     * entries are dropped.
     */
    public final List filterSupportedTypes(List typeResults) {
        List supported = SecurityType.getSupportedTypes();
        ArrayList filtered = new ArrayList<>();
        for (SymbolSearchResult.TypeEntry entry : (List<SymbolSearchResult.TypeEntry>) typeResults) {
            if (supported.contains(SecurityType.fromCode(entry.getSecType()))) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * runOnce() enqueues the runnable on this hourglass state and finishes it in one step.
     */
    public class TypeAheadRunOnce extends HourglassState {

        public TypeAheadRunOnce() {
            super(true);
        }

        public static void runOnce(TypeAheadRunOnce state, Runnable run) {
            state.runAndFinish(run);
        }

        private void runAndFinish(Runnable run) {
            enqueue(run);
            finish();
        }
    }


    /**
     * Finishes the hourglass state before starting the forecast fetch, which answers through the
     * callback.
     */
    public void reportEvent(Context context, int period, StringCallback callback) {
        onRefreshRequested();
        ForecastContractDataManager.INSTANCE.fetch(context, period, callback);
    }

    public void showDialog(FragmentActivity activity, String symbol, String securityType, Runnable symbolReady) {
        new ContractOpener().showContractThen(new MdRequestHourglassState(), activity, symbol, securityType, symbolReady);
    }

    /**
     * Each call builds fresh promo states whose finish methods serve as the dialog callbacks;
     * nothing is shown without an attached screen.
     */
    @Override
    public void refresh() {
        AbstractContractSelectActivity activity = (AbstractContractSelectActivity)activity();
        if (activity != null) {
            PromoDialogs.instance.show(activity, new PromoDialogs.PromoCallbacks(
                    (new PromoState(ImpactPromoWebAppType.OPTIONS_REQUEST))::finish,
                    (new PromoState(ImpactPromoWebAppType.OPTIONS_PENDING))::finish,
                    (new PromoOptionsState())::finish));
        }
    }

    /**
     * Resets state for a new lookup and records the request id by kind; the results come back
     * through onSearchResult().
     */
    public void search(String q, ContractMessage.SearchBy by, String sector, ContractMessage.SearchType type,
                       String sourceTag, String region, String typeAheadKey) {
        // Captures all arguments untrimmed, so requery() repeats the call exactly as it was made.
        lastSearch = () -> search(q, by, sector, type, sourceTag, region, typeAheadKey);
        sourceTagValue = sourceTag;
        query = q.trim();
        searchType = type;
        this.typeAheadKey = typeAheadKey;
        // onClear() drops the current flag state before the group-loaded state is marked for a
        // one-time done check.
        onClear();
        groupLoadedState.markPendingLoad();
        // Type-ahead searches finish the loading state; traditional ones finish the hourglass
        // state and drop pendingQuery.
        if (ContractMessage.SearchType.TYPE_AHEAD == type) {
            typeAheadLoadingState.finish();
        } else {
            typeAheadFlag.finish();
            pendingQuery = null;
        }
        if (type == ContractMessage.SearchType.TYPE_AHEAD) {
            // Only a previous type-ahead request is cancelled; an outstanding traditional request
            // keeps running.
            if (typeAheadRequestId != null) {
                AppConfig.instance().cancelRequest(typeAheadRequestId);
            }
            lastTypeAheadQuery = query;
            // When the two search kinds target different text, the older record is cleared, so
            // onSearchResult can tell a matching pair from a stale one.
            if (StringUtils.isSameString(lastTraditionalQuery, lastTypeAheadQuery)) {
                pendingQuery = null;
            } else {
                lastTraditionalQuery = null;
            }
        } else if (type == ContractMessage.SearchType.TRADITIONAL) {
            // Example: type-ahead for ab, then traditional for ab, keeps both records. Once the
            // traditional result clears its id, a type-ahead result for ab sets resultState to 1.
            lastTraditionalQuery = query;
            if (!StringUtils.isSameString(lastTypeAheadQuery, lastTraditionalQuery)){
                lastTypeAheadQuery = null;
            }
        }
        String requestId = selector.lookupContractKey(query, by, sector, type, sourceTag, region, typeAheadKey);
        // Ids for other search types are not stored, so their results are classified by
        // searchType.
        switch(type){
            case TYPE_AHEAD:
                typeAheadRequestId = requestId;
                break;
            case TRADITIONAL:
                traditionalRequestId = requestId;
                break;
            default:
                break;
        }
    }

    /**
     * Starts a traditional lookup for symbol:conid (for example ABC:123) and settles the pick in
     * onSearchResult(), or abandons it in onSymbolChosen(). The screen's return-on-exit flag later
     * becomes the selector's forced flag.
     */
    public void startContractSelection(BriteZa.QuickAddToWatchlist mode, ContractSection group,
                                       contract.Contract contract, BaseQueryContractActivity currentActivity,
                                       String sector) {
        selectedGroup = group;
        selectedContract = contract;
        pendingSelection = true;
        returnOnExit = currentActivity.getReturnOnExit();
        quickAddWatchlist = mode;
        typeAheadFlag.finish();

        selector.lookupContract(group.getSymbol() + ":" + group.getConid(), ContractMessage.SearchBy.NAME, null, ContractMessage.SearchType.TRADITIONAL, null, sector);
    }

    public final void finishSelection(contract.Contract contract, ContractSection group) {
        // The matched contract takes the exchange and currency of the originally chosen contract
        // before the selector is cleared and given the pick.
        contract.setExchangeAndCurrency(selectedContract.getExchange(), selectedContract.getCurrency());
        groupLoadedState.finish();
        selector.setForced(returnOnExit);
        selector.clear();
        selector.selectContract(group, contract, quickAddWatchlist);

    }

    /**
     * Each cancelled request also clears the current flag state, and the stored ids are left as
     * they are. Type-ahead results are always dropped.
     */
    public void clearPendingSearches() {
        if (traditionalRequestId != null) {
            AppConfig.instance().cancelRequest(traditionalRequestId);
            onClear();
        }
        if (typeAheadRequestId != null) {
            AppConfig.instance().cancelRequest(typeAheadRequestId);
            onClear();
        }

        typeAheadResults = null;
    }

    /** Runs the last search again (the screen came back without a pick). */
    public void requery() {
        if (lastSearch != null) {
            lastSearch.run();
        }
    }

    /** True while a finished search result has not reached a query screen yet. */
    public boolean hasPendingResult() {
        return flagState() == groupLoadedState && !groupLoadedState.loaded;
    }

    /** Hands the waiting search result to the query screen. */
    public void deliverPendingResult(BaseQueryContractActivity activity) {
        if (activity() == activity) {
            groupLoadedState.activate();
        }
    }

    public QueryContractSubscription setExitPendingFlag(boolean exitPending) {
        this.exitPending = exitPending;
        return this;
    }
}
