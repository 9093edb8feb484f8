/*
 * Base screen for a watchlist of quote rows: it drives the row subscription through the fragment's
 * life and adds contracts that come back from search or selection screens. It also opens contract
 * details and the page edit screen, and runs the market-data, rename, new-watchlist and
 * column-sync dialogs. Activity results are not handled when they arrive; they are stored as
 * one-shot runnables and run during resume, so they see a refreshed page. The nested scroll
 * listener marks which rows lie in a frame around the visible rows and asks the subscription to
 * subscribe them. Subclasses supply the adapter, page tracker, pager and the click and layout
 * hooks.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.FragmentMode;
import zenralio.activity.base.PageActivity;
import zenralio.activity.quotes.edit.QuotesPageEditActivity;
import zenralio.app.R;
import zenralio.impact.quotes.ImpactQuotesPageEditActivity;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.DataAvailabilityCallback;
import zenralio.shared.activity.base.PendingDataSelection;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.ui.PageSwiper;
import zenralio.shared.ui.QuotesScreen;
import zenralio.shared.ui.table.FixedColumnTableLayoutManager;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.SelectContractIntents;
import zenralio.shared.util.TradingUtils;

import zenralio.shared.ui.table.ExpandedRowData;

import control.AppConfig;
import control.BuildFlavor;
import control.MktDataAvailability;
import control.Record;
import utils.CqeResponseStub;
import utils.ErrorInfo;
import utils.FeaturesHelper;
import utils.Logger;
import utils.RuntimeOptions;

import java.util.ArrayList;
import java.util.List;

import app.resources.AndroidResources;
import app.resources.ResourceHelper;

import model.ContractRow;

import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;
import quotemodel.SpacerRow;

import app.android.ServiceLocator;

import app.bridge.SessionManager;
import app.bridge.SubscriptionManager;

import o8.LayoutSubscriber;

import datasource.DataAvailabilityInfo;

import app.contracts.select.ContractSelectedParcelable;

import strings.StringUtils;

public abstract class BaseQuotesFragment<T extends QuotesSubscription> extends BaseFragment<T> implements QuotesScreen, DataAvailabilityCallback, BaseSubscription.QuotesAdapterListener, QuotesView, quotemodel.QuotesAdapterHolder {
    /**
     * Fewest rows subscribed beyond each edge of the visible rows; half a viewport is used instead
     * when that is larger.
     */
    public static final int MIN_EXTRA_ROWS_TO_SUBSCRIBE = 5;
    /**
     * When set, the scroll listener treats only the first visible row as visible and adds one row
     * on each side, giving a very short subscribed frame.
     */
    public static boolean s_simulateShortVisibleQuotesFrame;

    /**
     * Chosen once in onCreateGuarded: single-fragment mode gets SingleFragmentNavigator, otherwise
     * MultiFragmentNavigator.
     */
    private ContractNavigator m_behaviour;
    protected final TableAdapter.RowClickListener m_listItemClick = this::onListItemClick;
    protected QuotesFragmentListener m_tableRowListener;
    private View m_rootView;

    //MKD data availability
    private PendingDataSelection m_dataAvailabilityStorage;
    /**
     * Non-null only while the market-data dialog exists; clearStorage resets it so the next entry
     * builds a new dialog.
     */
    private AlertDialog m_mktDataDialog;
    /**
     * Zero means not computed yet; getViewportRowsCount fills it on first use.
     */
    private int m_viewportRowsCount;
    /**
     * True when the fragment is recreated from saved state; it is passed to refreshIfNeeded on
     * every resume.
     */
    private boolean m_ignoreInitialTabIndex;

    /**
     * Set by setActivityResult, run in onResumeGuarded; each runnable clears its own field before
     * running, so a result is handled once.
     */
    private Runnable m_onActivityResultRunnable;
    /**
     * Same as above, but run later in onPostResumeGuarded, for DELAYED_RESULT results only.
     */
    private Runnable m_onActivityResultRunnableDelayed;

    public BaseQuotesFragment() {
        if (AppConfig.isLoggingEnabled()) {
            Logger.info("BaseQuotesFragment()");
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // A saved state means the tab was already chosen earlier, so the initial tab index from
        // the start-up request is ignored.
        m_ignoreInitialTabIndex = (savedInstanceState != null);
        m_behaviour = FragmentMode.isSingleFragmentMode() ? new SingleFragmentNavigator() : new MultiFragmentNavigator();
        // The key must match the one written in onSaveInstanceGuarded.
        m_dataAvailabilityStorage = savedInstanceState != null
                ? savedInstanceState.getParcelable("zenralio.form.quotes.mktDataAvailability")
                : new PendingDataSelection();
        // Creates the subscription now, so it already exists when the resume steps call
        // quotesSubscription().
        getOrCreateSubscription();
    }

    public void ignoreInitialTabIndex(boolean value) {
        this.m_ignoreInitialTabIndex = value;
    }

    public boolean ignoreInitialTabIndex() {
        return m_ignoreInitialTabIndex;
    }

    @Override
    public void onResumeGuarded() {
        // A pending reset marks the pages as not initialized and forces a full refresh on the
        // refreshIfNeeded call below; the flag is then cleared so the reset happens once.
        if (quotesSubscription().isResetPending()) {
            pageTracker().setInitialized(false);
            quotesSubscription().setForceRefresh(true);
            quotesSubscription().setResetPending(false);
        }

        refreshIfNeeded(m_ignoreInitialTabIndex);

        // A stored activity result runs after the refresh and before the page is restored, so
        // contracts added by it land in the current data.
        if (m_onActivityResultRunnable != null) m_onActivityResultRunnable.run();
        restoreCurrentPage();

        QuotesAdapter quotesAdapter = getCurrentAdapter();
        quotesAdapter.notifyChange();

        super.onResumeGuarded();

        // When subscriptions are not optimized, the adapter is stopped, the layout's subscription
        // set is applied again from the model and layoutType(), and it is started anew.
        if (!SessionManager.instance().isSubscriptionOptimized()) {
            quotesAdapter.deactivate(false);
            LayoutSubscriber.create(quotesAdapter.model(), layoutType()).apply();
            quotesAdapter.activateSubscription();
            quotesAdapter.notifyChange();
        }
        quotesAdapter.onFragmentResumed();

        checkDataAvailability();

        if (AppConfig.isLoggingEnabled())
            Logger.debug("BaseQuotesFragment.onResumeGuarded() -> subscribeRows...");
        // Rows are subscribed now and again after the next layout pass, when the visible rows are
        // known; the listener removes itself, so it fires once per resume.
        quotesSubscription().subscribeRows();

        m_rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                getRootView(BaseQuotesFragment.this).removeOnLayoutChangeListener(this);
                quotesSubscription().subscribeRows();
            }
        });

    }

    @Override
    public void onPostResumeGuarded() {
        if (m_onActivityResultRunnableDelayed != null) m_onActivityResultRunnableDelayed.run();
    }

    @Override
    public void onPauseGuarded() {
        // The page tracker may be null at pause; when present, its pages are saved before the
        // fragment pauses.
        PageTracker pageTracker = pageTracker();
        if (pageTracker != null) {
            pageTracker.persist();
        }
        super.onPauseGuarded();
    }

    /**
     * Static entry used by the global-layout listener; the scroll runs a second later via
     * delayedScrollToItem.
     */
    public static void scrollToItemLater(BaseQuotesFragment fragment, contract.ContractDetailsBuilder cd) {
        fragment.delayedScrollToItem(cd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        setActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Results are only stored here and handled on resume. An OK DELAYED_RESULT with data is run in
     * onPostResumeGuarded; every other result, whatever its code, is run in onResumeGuarded. A
     * second result before resume replaces the stored runnable of the same kind.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == ResultCodes.DELAYED_RESULT && data != null) {
            m_onActivityResultRunnableDelayed = () -> {
                m_onActivityResultRunnableDelayed = null;
                onActivityResultDelayed(requestCode, resultCode, data);
            };
        } else {
            m_onActivityResultRunnable = () -> {
                m_onActivityResultRunnable = null;
                onActivityResultInt(requestCode, resultCode, data);
            };
        }
    }

    /**
     * Only OK results of contract selection or search with data add contracts; the rest are
     * ignored here.
     */
    public void onActivityResultInt(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && (requestCode == ResultCodes.CONTRACT_SELECT || requestCode == ResultCodes.SEARCH_RESULTS)
                && data != null) {
            onAddContracts(data);
        }
    }

    /**
     * No-op hook for delayed results.
     */
    public void onActivityResultDelayed(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A single contract in the details key takes priority; the bulk array is read only when it is
     * absent. With neither present, nothing is added.
     */
    private void onAddContracts(Intent data) {
        ContractSelectedParcelable[] selectedContracts = null;

        Bundle bundle = data.getExtras();
        if (bundle != null) {
            ContractSelectedParcelable selectedContract = bundle.getParcelable("zenralio.contractdetails.data");
            if (selectedContract != null) {
                selectedContracts = new ContractSelectedParcelable[]{selectedContract};
            }
            if (selectedContracts == null) {
                Parcelable[] parcelables = bundle.getParcelableArray("zenralio.contractdetails.data.bulk");
                if (parcelables != null && parcelables.length > 0) {
                    selectedContracts = new ContractSelectedParcelable[parcelables.length];
                    int i = 0;
                    for (Parcelable parcelable : parcelables) {
                        selectedContracts[i++] = (ContractSelectedParcelable) parcelable;
                    }
                }
            }
        }
        if (selectedContracts != null) {
            addContracts(selectedContracts, 0);
        }
    }

    /**
     * Adds contracts from startIndex on. An index of -2 from the page tracker shows a toast and
     * that contract is skipped. With a pager, a contract for another page hands the rest to
     * addContractToNewPage and returns at once, so the subscribe, save and scroll steps below are
     * skipped. Without a pager, switching pages unsubscribes everything, stores the subscription
     * key, selects the page and inserts the contract into its model. For example, with three
     * contracts all for the current page, each is added and the rows refreshed, then the first one
     * is scrolled to.
     */
    public void addContracts(ContractSelectedParcelable[] selectedContracts, int startIndex) {
        PageTracker pageTracker = pageTracker();
        contract.ContractDetailsBuilder firstAdded = null;
        for (int i = startIndex; i < selectedContracts.length; i++) {
            contract.ContractDetailsBuilder cd = selectedContracts[i].contractDetails();
            int pageIndex = pageTracker.pageIndexFor(cd);
            if (pageIndex == -2) {
                Toast.makeText(getContext(), R.string.CANT_ADD_INSTRUMENTS, Toast.LENGTH_SHORT).show();
            } else if (pageSwiper() != null) {
                if (pageIndex != pageTracker.currentIndex()) {
                    addContractToNewPage(pageTracker, selectedContracts, pageIndex, i);
                    return;
                }
                QuotesAdapter quotesAdapter = getCurrentAdapter();
                if (firstAdded == null) {
                    firstAdded = cd;
                }
                quotesAdapter.addContract(cd);
                // A sorted instrument column needs a re-sort so the new row takes its place in
                // order; otherwise the rows are just rebuilt.
                if (quotesAdapter.isInstrumentColumnSorted()) {
                    quotesAdapter.refreshSort();
                } else {
                    quotesAdapter.refreshRows();
                }
            } else if (pageIndex != pageTracker.currentIndex()) {
                getSubscription().unsubscribeAll();
                SubscriptionManager.storeKey(createSubscriptionKey());
                pageTracker.selectPage(pageIndex);
                PageTracker.insertContract(pageTracker.currentModel(), cd);
            } else {
                getSubscription().addRow(new QuoteRow(cd));
            }
        }
        // firstAdded is set only on the pager path, so only that path subscribes, saves the pages
        // here and scrolls.
        if (firstAdded != null) {
            // the added rows get their quotes, and the page is kept and sent as the page's other changes are
            getCurrentAdapter().activateSubscription();
            quotesSubscription().subscribeRows();
            pageTracker.savePages();
        }
        PageSwiper.PageControlHolder pageHolder = getCurrPageControlHolder();
        if (pageHolder != null) {
            ((FixedColumnTableLayoutManager) pageHolder.recyclerView().getLayoutManager()).setScrollRequested(true);
            if (firstAdded != null) {
                delayedScrollToItem(firstAdded);
            }
        }
    }

    /**
     * No-op here; addContracts returns right after calling it, so the contracts from contractIndex
     * on are left to this method.
     */
    public void addContractToNewPage(PageTracker pageTracker, ContractSelectedParcelable[] selectedContracts, int pageIndex, int contractIndex) {}

    /**
     * Builds the list of the page's contracts for the details screen, then hands the intent to the
     * navigator. A row without contract details or record stops with an error log.
     */
    public void openContractDetails(QuotesAdapter quotesAdapter, QuoteRow row, boolean useDoubleTap) {
        if (row == null) {
            Logger.error("Attempt to open Contract Details for null row");
        }
        contract.ContractDetailsBuilder cd = row.contractDetails();
        if (cd == null) {
            Logger.error("Failed to open Contract Details since row is undefined or fake.");
            return;
        }
        Record record = row.fullRecord();
        if (record == null) {
            Logger.error("Attempt to open Contract Details: record is not set into the Row.");
            return;
        }

        // The count drops a footer and a trailing add row. For example, 12 items with a footer and
        // a trailing add row give 10 contracts.
        int iItemCount = quotesAdapter.getItemCount();
        if (quotesAdapter.hasFooter()) {
            iItemCount--;
        }
        if (((QuoteRow) quotesAdapter.itemAt(iItemCount - 1)).isAddRow()) {
            --iItemCount;
        }
        final ContractSelectedParcelable[] quoteRows = new ContractSelectedParcelable[iItemCount];
        // A leading add row is skipped by starting at index 1.
        for (int index = ((QuoteRow) quotesAdapter.itemAt(0)).isAddRow() ? 1 : 0; index < iItemCount; ++index) {
            final ContractRow sr = (QuoteRow) quotesAdapter.rowAt(index);
            quoteRows[index] = new ContractSelectedParcelable(sr.contractDetails());
        }

        Intent intent = createOpenContractDetailsIntent(cd, record, quoteRows, useDoubleTap);

        m_behaviour.openContractDetails(intent);
    }

    /**
     * The combo details screen is chosen only when the contract is a combo and the combo feature
     * is enabled. The intent gets a fresh counter id; with double tap, the page's contract list is
     * cached under that id for the screen opened by this intent.
     */
    public Intent createOpenContractDetailsIntent(contract.ContractDetailsBuilder cd, Record record,
                                                  ContractSelectedParcelable[] quoteRows, boolean useDoubleTap) {
        boolean isComboRequested = cd.isCombo() && FeaturesHelper.instance().isComboDetailsEnabled();
        Class<?> cls = ServiceLocator.getActivityRouter().getContractDetailsActivity(isComboRequested);
        Intent intent = new Intent(requireContext(), cls);
        //insert details
        intent.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(cd, record.getRouteGroup()));
        //set intent counter
        int id = PageActivity.nextId();
        if (useDoubleTap) {
            TradingUtils.setCachedSelection(id, quoteRows);
        }
        intent.putExtra("zenralio.intent.counter", id);
        return intent;
    }

    /**
     * Runs a second later and only if the fragment is still attached and resumed; a contract no
     * longer in the adapter (position -1) is not scrolled to.
     */
    private void delayedScrollToItem(contract.ContractDetailsBuilder cd) {
        m_rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isResumed()) return;
                QuotesAdapter a = getCurrentAdapter();
                int position = a.positionOf(cd);
                if (position != -1) {
                    scrollToRowInt(a, position, cd);
                }
            }
        }, 1000);

    }

    /**
     * When the activity was started with an added contract id and the subscription has not handled
     * it yet, the scroll waits for the first global layout so the rows exist.
     */
    private void applyScrollToItemIfNeeded() {
        //scroll to new item if needed
        if (getActivity().getIntent().hasExtra("zenralio.quotes.addedquoteconidex")
                && !quotesSubscription().isScrollToItemHandled()) {
            m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // One-shot: the listener removes itself before doing the work.
                    getRootView(BaseQuotesFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final Activity activity = getActivity();
                    String conid = activity.getIntent().getStringExtra("zenralio.quotes.addedquoteconidex");
                    contract.ContractDetailsBuilder cd = getRowByConidFromRows(getCurrentAdapter().rows(), conid);
                    // Marked as handled before the scroll, so a later layout or resume does not
                    // scroll again.
                    quotesSubscription().setScrollToItemHandled(true);
                    if (cd == null && !RuntimeOptions.get().isStrictMode()) {
                        Logger.error("Failed to locate scroll to item for conid!" + conid);
                    } else {
                        scrollToItemLater(BaseQuotesFragment.this, cd);
                    }
                }
            });
        }
    }

    /**
     * Static access used from listeners inside this class.
     */
    public static View getRootView(BaseQuotesFragment fr) {
        return fr.m_rootView;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_rootView = view;

        applyScrollToItemIfNeeded();
    }

    /**
     * A click on the add row starts adding; a contract row is opened only when its contract
     * details are valid.
     */
    public void onListItemClick(int position, RecyclerView.Adapter adapter) {
        QuotesAdapter quotesAdapter = (QuotesAdapter) adapter;
        final QuoteRow row = (QuoteRow) quotesAdapter.rowAt(position);
        if (row.isAddRow()) {
            addRowClicked();
        } else {
            contract.ContractDetailsBuilder cd = row.contractDetails();
            if (cd.isValid()) {
                contractRowClicked(row, quotesAdapter, position);
            }
        }
    }

    /**
     * Posted to the root view so the page holder is updated on the UI thread after the current
     * change ends.
     */
    public void onQuotesAdapterChanged() {
        m_rootView.post(() -> {
            PageSwiper.PageControlHolder pageHolder = getCurrPageControlHolder();
            if (pageHolder != null) {
                pageHolder.onAdapterChanged();
            }
        });
    }

    public abstract PageSwiper.PageControlHolder getCurrPageControlHolder();

    private OneWayScrollPaceableRecyclerView getCurrentRecyclerView() {
        PageSwiper.PageControlHolder pageHolder = getCurrPageControlHolder();
        return pageHolder != null ? pageHolder.recyclerView() : null;
    }

    /**
     * Result indices match the rows' indices; add rows leave a null slot.
     */
    public static String[] getConidExchArray(List<QuoteRow> rows) {
        String[] result = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++)
            if (!rows.get(i).isAddRow())
                result[i] = rows.get(i).contractDetails().key();

        return result;
    }

    /**
     * Linear search for the first equal key; null slots are skipped and -1 means not found.
     */
    private static int getQuoteIndex(String[] conidExchArray, String conidExch) {
        for (int i = 0; i < conidExchArray.length; i++)
            if (conidExchArray[i] != null && conidExchArray[i].equals(conidExch))
                return i;
        return -1;
    }

    /**
     * Returns the contract details of the first row whose key equals conid, or null when no row
     * matches.
     */
    public static contract.ContractDetailsBuilder getRowByConidFromRows(List<QuoteRow> rows, String conid) {
        contract.ContractDetailsBuilder res = null;
        for (int i = 0; i < rows.size(); i++) {
            contract.ContractDetailsBuilder cd = rows.get(i).contractDetails();
            String rowConid = cd != null || RuntimeOptions.get().isStrictMode() ? cd.key() : null;
            if (StringUtils.equals(rowConid, conid)) {
                res = cd;
                break;
            }
        }
        return res;
    }

    /**
     * Makes target follow the order of quotes. Rows whose key is not in quotes are unsubscribed
     * first; the sort is reset and the kept rows are inserted into the model in the new order. For
     * example, target keys A, B, C and quotes C, A, D unsubscribe B and leave C, A plus a spacer;
     * D is not added. Returns false when no row is left, in which case no spacer is added.
     */
    private boolean merge(List<QuoteRow> target, String[] quotes) {

        List<QuoteRow> rows = new ArrayList<>();

        String[] conidArray = getConidExchArray(target);

        for (int i = 0; i < conidArray.length; i++) {
            String oldQuote = conidArray[i];
            if (oldQuote != null && getQuoteIndex(quotes, oldQuote) == -1)
                rows.add(target.get(i));
        }

        getSubscription().unsubscribeRows(rows);

        String[] oldQuotes = getConidExchArray(target);
        QuotesModel model = getSubscription().pageTracker().currentModel();
        model.resetSort();
        rows.clear();
        //Re-creation of target list
        for (String quote : quotes) {
            if (quote != null) {
                int idx = getQuoteIndex(oldQuotes, quote);
                if (idx != -1) {
                    QuoteRow row = target.get(idx);
                    PageTracker.insertContract(model, row.contractDetails());
                    rows.add(row);
                }
            }
        }

        target.clear();
        target.addAll(rows);
        boolean res = !target.isEmpty();
        if (res) {
            target.add(new SpacerRow());
        }

        // The new order is saved and the adapter's single-row expansion is updated.
        pageTracker().persist();
        getCurrentAdapter().expandSingleRow();
        return res;
    }

    /**
     * With a pager and adapter, the adapter's rows are merged and refreshed, or the empty page is
     * handled. Otherwise the subscription's own rows are merged, and an empty result reaches the
     * pager only when one exists.
     */
    public void onPageContentChanged(String[] quotes) {
        QuotesAdapter quotesAdapter = getCurrentAdapter();
        if (pageSwiper() != null && quotesAdapter != null) {
            if (merge(quotesAdapter.rows(), quotes)) {
                if (quotesAdapter.isInstrumentColumnSorted()) {
                    quotesAdapter.refreshSort();
                } else {
                    quotesAdapter.refreshRows();
                }
                quotesAdapter.notifyChange();
            } else {
                pageSwiper().handleEmptyPage();
            }
        } else if (!merge(getSubscription().rows(), quotes) && pageSwiper() != null) {
            pageSwiper().handleEmptyPage();
        }
    }

    public void checkDataAvailability() {
        // The session's market data state is updated first, and the scan runs only when its market
        // data check is enabled.
        SessionManager.instance().updateMarketDataState();
        if (SessionManager.instance().isMarketDataCheckEnabled()) {
            Boolean realtime = null;
            boolean brokeSign = false;
            for (QuoteRow item : getCurrentAdapter().rows()) {
                control.OrderTicketBase ot = item.record();
                String ticker = ot == null ? null : ot.getLocalSymbol();
                if (ticker != null) {
                    if (MktDataAvailability.isDelayedOrFrozen(ticker)) {
                        realtime = Boolean.FALSE;
                        brokeSign = true;
                        break;
                    }
                    if (MktDataAvailability.isRealtimeOrSnapshot(ticker))
                        realtime = Boolean.TRUE;
                }
            }
            if (!brokeSign)
                realtime = Boolean.TRUE;
            MktDataAvailability mda = MktDataAvailability.NONE;
        }
    }

    public abstract QuotesAdapter getCurrentAdapter();

    /**
     * Writes the pending market-data entries under the key read in onCreateGuarded. With a current
     * adapter and recycler view, the layout state is saved and the subscription resumed.
     */
    @Override
    public void onSaveInstanceGuarded(Bundle outState) {
        super.onSaveInstanceGuarded(outState);

        outState.putParcelable("zenralio.form.quotes.mktDataAvailability", m_dataAvailabilityStorage);

        QuotesAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            OneWayScrollPaceableRecyclerView recyclerView = getCurrentRecyclerView();
            if (recyclerView != null) {
                adapter.saveLayoutState(recyclerView);
                adapter.resumeSubscription();
            }
        }
    }

    /**
     * Computed once from the screen's largest dimension and cached; later calls return the cached
     * count.
     */
    public int getViewportRowsCount() {
        if (m_viewportRowsCount == 0) {
            m_viewportRowsCount = BaseUIUtil.computeQuotesRows(BaseUIUtil.getScreenMaxDimension(activity()), true);
        }
        return m_viewportRowsCount;
    }

    public PendingDataSelection marketDataAvailabilityStorage() {
        return m_dataAvailabilityStorage;
    }

    /**
     * Each call adds an entry. The first builds dialog 6; while it exists, later entries only
     * update its message with the summary text.
     */
    @Override
    public void showDataAvailabilityDialog(String conid, DataAvailabilityInfo info) {
        m_dataAvailabilityStorage.addEntry(conid, info);
        if (m_mktDataDialog == null) {
            showDialog(6);
        } else {
            m_mktDataDialog.setMessage(m_dataAvailabilityStorage.getSummaryText());
        }
    }

    /**
     * Applies the user's choice to all stored entries, then clears them and the dialog.
     */
    @Override
    public void onDataAvailabilitySelected(boolean selected) {
        m_dataAvailabilityStorage.applyChanges(selected);
        clearStorage();
    }

    @Override
    public String getMdDialogMessage() {
        return m_dataAvailabilityStorage.getSummaryText().toString();
    }

    /**
     * Empties the entries, drops the dialog reference and removes dialog 6 so the next entry
     * builds a new one, then redraws the rows.
     */
    @Override
    public void clearStorage() {
        m_dataAvailabilityStorage.clearEntries();
        m_mktDataDialog = null;
        getActivity().removeDialog(6);

        getCurrentAdapter().notifyDataSetChanged();
    }

    public abstract String getTitle();

    @Override
    public abstract Activity activity();

    public abstract void addRowClicked();

    /**
     * Only scrolls when a page holder exists; the contract details are not used here.
     */
    public void scrollToRowInt(QuotesAdapter adapter, int position, contract.ContractDetailsBuilder contractDetails) {
        PageSwiper.PageControlHolder pageHolder = getCurrPageControlHolder();
        if (pageHolder != null) {
            pageHolder.recyclerView().smoothScrollToPosition(position);
        }
    }

    public abstract void contractRowClicked(QuoteRow row, QuotesAdapter adapter, int position);

    public abstract String layoutType();

    /**
     * Lists the pages other than the current one that are not hidden, with custom names in place
     * of page names, and their contract counts in the same order. The current page's content and
     * its custom name, or its page id when there is none, go to the edit screen, which is started
     * for PAGE_EDIT when the activity is given.
     */
    public void openEditPage(BaseActivity activity) {
        List<String> otherPages = new ArrayList<>();
        PageTracker pageTracker = pageTracker();
        int[] otherPageSizes = new int[pageTracker.models().size() - 1];
        int i = 0;
        for (QuotesModel model : pageTracker.models()) {
            String name = pageTracker.pageName(model);
            // When the model is not found by identity, its index is looked up by page name.
            int index = pageTracker.models().indexOf(model);
            if (index < 0) {
                index = pageTracker.indexOfPage(name);
            }
            if (index != currentPageIndex() && !model.isHidden()) {
                String customName = model.customName();
                if (StringUtils.isNotEmpty(customName)) {
                    name = customName;
                }
                otherPages.add(name);
                otherPageSizes[i] = model.contracts().size();
                i++;
            }
        }
        Intent intent = new Intent(activity,
                BuildFlavor.isImpact() ? ImpactQuotesPageEditActivity.class : QuotesPageEditActivity.class);
        QuotesModel currentModel = getCurrentAdapter().model();
        intent.putExtra("zenralio.form.quotes.quotesPageContent", currentModel.content());
        String customName = currentModel.customName();
        intent.putExtra("zenralio.form.quotes.id_or_name", !StringUtils.isNotEmpty(customName) ? currentModel.pageId() : customName);
        intent.putExtra("zenralio.form.quotes.quotesOtherPageList", otherPages.toArray(new String[otherPages.size()]));
        intent.putExtra("zenralio.form.quotes.quotesOtherPageListSize", otherPageSizes);
        if (activity != null) {
            activity.startActivityForResult(intent, ResultCodes.PAGE_EDIT);
        } else {
            Logger.error("BaseQuotesFragment.openEditPage can't start page edit activity due no ref to activity");
        }
    }

    @Override
    public abstract void onExpandedRowDataUpdate(ExpandedRowData row);

    /**
     * Default is true; subclasses can override.
     */
    public boolean includeAllContractsInQd() {
        return true;
    }

    @Override
    public quotemodel.IQuotesAdapter getIQuotesAdapter() {
        return getCurrentAdapter();
    }

    @Override
    public abstract quotemodel.BaseQuotesAdapter createQuotesAdapter(QuotesModel model, boolean isPageEdit);

    @Override
    public abstract PageSwiper.PageControlHolder createPageViewHolder(quotemodel.BaseQuotesAdapter quotesAdapter);

    @Override
    public abstract boolean needMarketDataAvailabilityUpdates();

    @Override
    public abstract void openWatchlistLibrary(WatchlistToCcpStorageMgr.LibraryTab libraryTab);

    public abstract int currentPageIndex();

    @Override
    public abstract int resolveIndex(PageSwiper.PageIdentity pageIdentity);

    public abstract void restoreCurrentPage();

    @Override
    public QuotesSubscription quotesSubscription() {
        return getSubscription();
    }

    public abstract PageSwiper pageSwiper();

    @Override
    public abstract PageTracker pageTracker();

    /**
     * No-op hook called once after the first layout requested below.
     */
    public void doPageSortOnFirstLayout() {}

    public void requestPageSortOnFirstLayout() {
        m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getRootView(BaseQuotesFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                doPageSortOnFirstLayout();
            }
        });
    }

    /**
     * Dialog 6 is the market-data confirmation and keeps a reference for updates. Dialog 182 shows
     * a scanner failure with the error text from the bundle. Dialog 5 renames the current page and
     * 103 makes a new watchlist. Other ids go to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id, final Bundle bundle, final Activity activity) {
        Dialog result;
        switch (id) {
            case 6: {
                m_mktDataDialog = PendingDataSelection.createConfirmationDialog(activity, this);
                result = m_mktDataDialog;
                break;
            }
            case 182: {
                ErrorInfo data = new ErrorInfo(ResourceHelper.getStringResource(R.string.SCANNER_REQUEST_FAILED), bundle.getString("zenralio.activity.scanner.rt_errors"), true);
                result = BaseUIUtil.createProgressDialog(activity, 182, data);
                break;
            }
            case 5: {
                // Renames the shown page; the scanner's rename passes its own title in the bundle.
                final QuotesModel page = pageTracker().currentPage();
                // Without a bundle, or without the title key in it, the default rename title is
                // used.
                final int title = bundle != null ? bundle.getInt("BaseQuotesFragment.Dialog.Rename.PageTitle", R.string.RENAME_WATCHLIST) : R.string.RENAME_WATCHLIST;
                final account.AccountSelector.InputDialog input = account.AccountSelector.createInputDialog(R.layout.page_add_dialog, activity, 5,
                        AndroidResources.getString(title), AndroidResources.getString(R.string.WATCHLIST_NAME),
                        AndroidResources.getString(R.string.SAVE), AndroidResources.getString(R.string.SAVE), name -> renamePage(page, name));
                // The field starts with the page's current name.
                input.editText().setText(pageTracker().pageName(page));
                result = input.dialog();
                break;
            }
            case 103: {
                // A new, empty watchlist, stored as the add-to-watchlists sheet stores one.
                final account.AccountSelector.InputDialog input = account.AccountSelector.createInputDialog(R.layout.page_add_dialog, activity, 103,
                        AndroidResources.getString(R.string.NAME_YOUR_WATCHLIST), AndroidResources.getString(R.string.WATCHLIST_NAME),
                        AndroidResources.getString(R.string.SAVE), AndroidResources.getString(R.string.SAVE), this::createPage);
                // The new name is typed through the name input filter.
                input.editText().setFilters(new android.text.InputFilter[]{new zenralio.activity.ccpcloud.NameInputFilter(activity)});
                result = input.dialog();
                break;
            }
            case 202:
            case 80:
                // 202 turns the watchlists' column sync off, 80 turns it on.
                result = BaseUIUtil.createDialogRes(activity, id == 80 ? R.string.SYNC_COLUMNS_ON_CONFIRM : R.string.SYNC_COLUMNS_OFF_CONFIRM,
                        () -> zenralio.shared.persistent.PersistentSettings.instance.setSyncWatchlistColumns(id == 80), null);
                break;
            default:
                result = super.onCreateDialog(id, bundle, activity);
        }
        // Removed on dismiss so the next showDialog builds a new one.
        if (id == 5 || id == 103) {
            // made anew for each use: the page and the typed name are those of that time
            result.setOnDismissListener(d -> activity.removeDialog(id));
        }
        return result;
    }

    /** A name that is empty or that another page has is refused, with a snackbar saying why. */
    private boolean acceptPageName(QuotesModel page, String name) {
        final int other = pageTracker().indexOfPage(name);
        final int error = StringUtils.isEmpty(name) ? R.string.FAILED_YOUR_WATCHLIST_NAME_IS_EMPTY
                : other >= 0 && pageTracker().models().get(other) != page ? R.string.PAGE_NAME_ALREADY_USED : 0;
        if (error != 0) {
            BaseUIUtil.showSnackbarWithText(getActivity(), getView(), AndroidResources.getString(error), false);
        }
        return error == 0;
    }

    /** The page takes the name, is saved and sent to the server, and its tab shows the name. */
    private boolean renamePage(QuotesModel page, String name) {
        if (!acceptPageName(page, name)) {
            return false;
        }
        page.setName(name);
        pageTracker().persist();
        WatchlistToCcpStorageMgr.uploadWatchlists(java.util.Collections.singletonList(new zenralio.shared.persistent.PersistentQuotePage(page)), false);
        quotesSubscription().refresh(true);
        return true;
    }

    /** The server stores the new watchlist, then the pages are shown again with it. */
    private boolean createPage(String name) {
        if (!acceptPageName(null, name)) {
            return false;
        }
        WatchlistToCcpStorageMgr.createWatchlist(name, new utils.StringCallback<Object>() {
            @Override
            public void onResult(String reason) {
                BaseUIUtil.showSnackbarWithText(getActivity(), getView(), reason, false);
            }
        });
        return true;
    }

    @Override
    public abstract void refreshIfNeeded(boolean ignoreInitialTabIndex);

    @Override
    public abstract void showProgressBar();

    @Override
    public abstract void hideProgressBar();

    public ContractNavigator behaviour() {
        return m_behaviour;
    }

    /**
     * Search with no exchange given.
     */
    public void onAddQuote() {
        onAddQuote(null);
    }

    /**
     * Opens contract search in multiple selection mode; the result comes back through
     * onActivityResult as CONTRACT_SELECT. Nothing opens when the fragment has no context.
     */
    public void onAddQuote(String exch) {
        Context context = getContext();
        if (context != null) {
            Intent intent = SelectContractIntents.createSelectContractIntent(
                    context, false, new String[]{}, exch, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
            m_behaviour.openContractSearch(intent);
        }

    }

    /**
     * How contract screens are opened; the chosen implementation decides which request codes come
     * back.
     */
    public interface ContractNavigator {
        void openContractDetails(Intent intent);
        void openContractSearch(Intent intent);
        void openSearchResults(Intent intent);
    }

    /**
     * Starts each screen from the parent activity for a result, so it returns to onActivityResult;
     * without an activity it only logs.
     */
    public class SingleFragmentNavigator implements ContractNavigator {
        @Override
        public void openContractDetails(Intent intent) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.startActivityForResult(intent, ResultCodes.CONTRACT_SELECT);
            } else {
                Logger.error("Activity is null, cannot open contract details.");
            }
        }

        @Override
        public void openContractSearch(Intent intent) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.startActivityForResult(intent, ResultCodes.CONTRACT_SELECT);
            } else {
                Logger.error("Activity is null, cannot open contract search.");
            }
        }

        @Override
        public void openSearchResults(Intent intent) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.startActivityForResult(intent, ResultCodes.SEARCH_RESULTS);
            } else {
                Logger.error("Activity is null, cannot open search results.");
            }
        }
    }

    /**
     * Opening contract details does nothing in this mode; search and search results are started as
     * in single mode.
     */
    public class MultiFragmentNavigator implements ContractNavigator {
        @Override
        public void openContractDetails(Intent intent) {
        }

        @Override
        public void openContractSearch(Intent intent) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.startActivityForResult(intent, ResultCodes.CONTRACT_SELECT);
            } else {
                Logger.error("Activity is null, cannot open contract search.");
            }
        }

        @Override
        public void openSearchResults(Intent intent) {
            Activity parentActivity = getActivity();
            if (parentActivity != null) {
                parentActivity.startActivityForResult(intent, ResultCodes.SEARCH_RESULTS);
            } else {
                Logger.error("Activity is null, cannot open search results.");
            }
        }
    }

    // Keeps the subscribed frame of rows around the rows currently visible on screen.
    public class VisibleRowsScrollListener extends RecyclerView.OnScrollListener {

        /**
         * The subscribed frame, as row indices; rows inside it are marked in frame.
         */
        public int firstVisibleRow = 0;
        public int lastVisibleRow = 0;
        /**
         * Last state from onScrollStateChanged, used to detect a fling.
         */
        public int lastScrollState;
        /**
         * Set while a fling settles so the frame is updated once the scroll stops rather than on
         * each step.
         */
        public boolean flingBlocked;

        /**
         * Positions from the layout manager are shifted down by one. A full rebuild of the frame
         * runs when the visible rows leave it or when forced. For example, 14 viewport rows give
         * max(5, 7) = 7 extra rows. First visible 10 and last 22 then give a frame from 3 to 29,
         * capped at the item count, and all rows are marked in or out of it. Otherwise only
         * visible rows never marked (null) are set, and if none were, no subscribe is done.
         */
        public void updateVisibleRows(RecyclerView recyclerView, boolean force) {
            FixedColumnTableLayoutManager tableLayoutManager = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();

            int firstVisibleItemPosition = tableLayoutManager.firstVisiblePosition() - 1;
            int lastVisibleRowIdx = (s_simulateShortVisibleQuotesFrame) ? firstVisibleItemPosition : tableLayoutManager.lastVisiblePosition() - 1;

            if (Logger.isDebugEnabled() && CqeResponseStub.DEBUG.isEnabled()) {
                Logger.debug(" updateVisibleRows: force=" + force
                        + "; first=" + firstVisibleItemPosition
                        + "; last=" + lastVisibleRowIdx
                        + "; current: first=" + firstVisibleRow
                        + "; last=" + lastVisibleRow);
            }

            quotemodel.BaseQuotesAdapter adapter = (quotemodel.BaseQuotesAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                List<QuoteRow> lrows = adapter.rows();
                // A copy, so the loops use a fixed list while flags are set.
                List<QuoteRow> rows = new ArrayList<>(lrows);
                final int modelSize = rows.size();
                if (firstVisibleItemPosition < firstVisibleRow || lastVisibleRow < lastVisibleRowIdx || force) {
                    int extraRowsToSubscribe, leftMargin;
                    int rowsInViewport = getViewportRowsCount();
                    if (s_simulateShortVisibleQuotesFrame) {
                        extraRowsToSubscribe = 1;
                    } else {
                        leftMargin = rowsInViewport / 2;
                        extraRowsToSubscribe = Math.max(MIN_EXTRA_ROWS_TO_SUBSCRIBE, leftMargin);
                    }
                    int rightMargin = extraRowsToSubscribe;
                    int size = adapter.getItemCount();
                    leftMargin = extraRowsToSubscribe;

                    firstVisibleRow = Math.max(0, firstVisibleItemPosition - leftMargin);
                    lastVisibleRow = Math.min(lastVisibleRowIdx + rightMargin, size);

                    Logger.trace(" updateVisibleRows: new frame:"
                            + " firstVisibleRow=" + firstVisibleRow
                            + "; lastVisibleRow=" + lastVisibleRow
                            + "; viewportRowsCount=" + rowsInViewport
                            + "; extraRowsToSubscribe=" + extraRowsToSubscribe, true);
                    for (int i = 0; i < modelSize; i++) {
                        rows.get(i).setInFrame(firstVisibleRow <= i && i <= lastVisibleRow);
                    }
                } else {
                    boolean any = false;
                    for (int i = firstVisibleItemPosition; i <= lastVisibleRowIdx && i < modelSize; i++) {
                        QuoteRow row = rows.get(i);
                        if (row.inFrame() == null) {
                            row.setInFrame(firstVisibleRow <= i && i <= lastVisibleRow);
                            any = true;
                        }
                    }
                    // Nothing changed, so no subscribe is needed.
                    if (!any) {
                        return;
                    }
                }
                // Subscribes only while the adapter is still subscribed; otherwise it only logs a
                // warning.
                if (adapter.isSubscribed()) {
                    quotesSubscription().subscribeRows();
                } else {
                    Logger.warning("VScrollListener.updateVisibleRows skipped subscribe since already unsubscribed");
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            lastScrollState = newState;
            boolean stopped = newState == RecyclerView.SCROLL_STATE_IDLE;
            if (flingBlocked && stopped) {
                flingBlocked = false;
                if (AppConfig.isLoggingEnabled())
                    Logger.debug("SCROLL_STATE_IDLE -> subscribeRows...");
                updateVisibleRows(recyclerView, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            FixedColumnTableLayoutManager tableLayoutManager = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();

            int firstVisibleItemPosition = tableLayoutManager.firstVisiblePosition();
            int lastVisibleRowIdx = tableLayoutManager.lastVisiblePosition();
            if (AppConfig.isLoggingEnabled())
                Logger.debug("onScrolled: first=" + firstVisibleItemPosition + "; last=" + lastVisibleRowIdx
                        + "; lastState=" + lastScrollState + "; flingBlock=" + flingBlocked);
            // During settling the update is skipped and left to onScrollStateChanged; any other
            // scroll clears the block and updates at once.
            boolean hasFling = (lastScrollState == RecyclerView.SCROLL_STATE_SETTLING);
            if (hasFling) {
                flingBlocked = true;
                return;
            }
            flingBlocked = false;

            updateVisibleRows(recyclerView, false);
        }
    }
}
