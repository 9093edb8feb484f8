/*
 * Runs a quotes screen whose pages come from the page tracker held by its QuotesSubscription. The
 * view is made first, then onResumeGuarded starts the subscription's watchlist fetch, sets up one
 * shared row listener and builds the page swiper over the flipper. Flings and tab taps move the
 * swiper, and its select and deselect callbacks keep the tracker's current index, the shown
 * adapter's subscription and scroll state, and the tab strip in step. The subscription can ask for
 * a full redraw through refreshIfNeeded. Page-editor results come back through onActivityResultInt
 * and are applied as moves first, then content.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import quotemodel.BaseQuotesAdapter;
import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;

import control.Record;

import utils.Logger;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.QuotesAdapterListener;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.ui.BasePageSwiper;
import zenralio.shared.ui.PageSwiper;
import zenralio.shared.ui.table.ExpandedRowData;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TableAdapter;
import zenralio.shared.ui.table.TableItemDecoration;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.SelectContractIntents;

/**
 * Quotes screen with the pages of its page tracker side by side: a strip of page names on top,
 * one page shown at a time; a horizontal swipe (or a tap on a name) shows the next or previous
 * page. Each page's list is made when the page is first shown. The page editors' results (page
 * content edited, contracts moved to other pages) come back here.
 */
public abstract class BaseRegularQuotesFragment<T extends QuotesSubscription> extends BaseQuotesFragment<T> {

    /** The most pages the user may keep. */
    public static final int PAGE_NUMBER_LIMIT = PageTracker.MAX_PAGES;

    /**
     * Stays null from view creation until the first resume after it, so the fling handler,
     * showPage and the holder lookups all check it for null.
     */
    private QuotesPageSwiper m_pageSwiper;
    private LinearLayout m_tabs;
    private View m_progress;
    /**
     * Once hideTabs sets this, every later updateTabs rebuilds the strip but keeps it gone;
     * nothing here sets it back.
     */
    private boolean m_tabsHidden;

    /** Adapter of a regular quotes page. */
    public class RegularQuotesAdapter extends QuotesAdapter {

        public RegularQuotesAdapter(BaseActivityCallbacks frame, QuotesModel page, boolean incremental,
                                    QuotesAdapterListener listener, QuotesSubscription subscription, String mainId) {
            super(frame, page, incremental, listener, subscription, mainId);
            // Each page adapter sends row taps to the fragment's m_listItemClick, so every page of
            // the screen handles taps the same way.
            setRowClickListener(m_listItemClick);
        }

        public RegularQuotesAdapter(BaseActivityCallbacks frame, QuotesModel page, boolean incremental,
                                    QuotesAdapterListener listener, QuotesSubscription subscription,
                                    int layoutId, int fakeId, int headerId, String mainId) {
            super(frame, page, incremental, listener, subscription, layoutId, fakeId, headerId, mainId);
            setRowClickListener(m_listItemClick);
        }

        /** The screen's layout: the key its column chooser keeps the chosen columns under. */
        @Override
        public String layoutId() {
            // Returns the enclosing fragment's layoutType(), so all pages of this screen share one
            // column key ("WATCHLIST" unless a subclass overrides it).
            return BaseRegularQuotesFragment.this.layoutType();
        }

        /**
         * The fake row of a page without a holder of its own (the scanner's results): under rows it
         * shows none of its texts; without rows, loading until the data came, then the empty text.
         */
        @Override
        public TableAdapter.RowHolder createViewHolder(View view) {
            return new TableAdapter.RowHolder(view) {
                @Override
                public void bindFakeRows() {
                    // With rows, empty is false and both texts are hidden. Without rows, the
                    // loading text shows until the subscription reports its data loaded, then the
                    // empty text shows instead; the add and copy parts are always gone.
                    boolean empty = realItemCount() == 0;
                    BaseUIUtil.setVisibleOrGone(view.findViewById(R.id.FAKE_ROW_LOADING), empty && !subscription.isDataLoaded());
                    BaseUIUtil.setVisibleOrGone(view.findViewById(R.id.FAKE_ROW_EMPTY), empty && subscription.isDataLoaded());
                    BaseUIUtil.setVisibleOrGoneAll(false, view.findViewById(R.id.FAKE_ROW_ADD), view.findViewById(R.id.FAKE_ROW_COPY));
                }
            };
        }
    }

    /** Holder of one page: the list of the page's rows. */
    public class PageHolder extends PageSwiper.PageControlHolder {
        /**
         * Kept as a field because release() must remove this same instance from the list.
         */
        public final VisibleRowsScrollListener scrollListener = new VisibleRowsScrollListener();

        public PageHolder(BaseQuotesAdapter adapter, View rootView, OneWayScrollPaceableRecyclerView list) {
            super(adapter, rootView, list);
            list.addItemDecoration(new TableItemDecoration(list.getContext()));
            // Without an item animator, row changes from live quotes are drawn at once instead of
            // being animated.
            list.setItemAnimator(null);
            list.addOnScrollListener(scrollListener);
        }

        @Override
        public void onShown() {
            super.onShown();
            // Works out the visible rows as soon as the page appears, rather than waiting for the
            // first scroll.
            scrollListener.updateVisibleRows(recyclerView(), true);
        }

        @Override
        public void release() {
            // The listener is removed before the base release, so the released list stops calling
            // into this holder.
            recyclerView().removeOnScrollListener(scrollListener);
            super.release();
        }
    }

    /** The pages of the screen in the flipper. */
    public class QuotesPageSwiper extends BasePageSwiper {

        public QuotesPageSwiper(ViewFlipper flipper) {
            super(BaseRegularQuotesFragment.this, flipper, false);
        }

        @Override
        public void onPageSelected(PageIdentity page) {
            // A null identity keeps the current index; otherwise the tracker moves to the selected
            // index, for example 2, before the holder is looked up.
            pageTracker().setCurrentIndex(resolveIndex(page));
            // A page's holder and list are built only the first time it is selected; if addPage
            // still yields none, nothing is activated.
            if (getCurrentHolder() == null) {
                addPage();
            }
            PageControlHolder holder = getCurrentHolder();
            if (holder == null) {
                return;
            }
            QuotesAdapter adapter = (QuotesAdapter) holder.getAdapter();
            // Order matters: the listener is set, the adapter's subscription starts, its saved
            // scroll is restored, and then the screen subscription activates. That last step
            // subscribes the rows in frame and starts or stops a scanner.
            adapter.setRowListener(m_tableRowListener);
            adapter.activateSubscription();
            adapter.restoreLayoutState(holder.recyclerView());
            quotesSubscription().activate();
            updateTabs();
        }

        @Override
        public void onPageDeselected(PageIdentity page) {
            PageControlHolder holder = getCurrentHolder();
            if (holder != null) {
                QuotesAdapter adapter = (QuotesAdapter) holder.getAdapter();
                // Scroll state is saved before deactivating, so the page's next selection restores
                // the same position.
                adapter.saveLayoutState(holder.recyclerView());
                adapter.deactivate(false);
            }
        }

        /** Sorts the shown page by its saved sort. */
        public void sortPages() {
            PageControlHolder holder = getCurrentHolder();
            if (holder != null) {
                ((QuotesAdapter) holder.getAdapter()).applySavedSort(holder.recyclerView());
            }
        }
    }

    // ---------------------------------------------------------------- view

    /** The layout of the screen: it holds the page flipper (swiper), and may hold the tabs and the progress. */
    public int layoutId() {
        return R.layout.quotes_pages;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        // The new view has a new flipper, so the old swiper is dropped and onResumeGuarded builds
        // one for it.
        m_pageSwiper = null;
        m_tabs = view.findViewById(R.id.quotes_tabs);
        m_progress = view.findViewById(R.id.quotes_progress);
        ViewFlipper flipper = view.findViewById(R.id.swiper);
        final GestureDetector swipes = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Consuming the down event lets the touch listener receive the rest of the
                // gesture; otherwise onFling would never be called.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly-horizontal flings turn pages. With velocityX -1200 and velocityY 300
                // the next page is shown. With velocityX 200 and velocityY -900 this returns false
                // and leaves the gesture to the list.
                if (m_pageSwiper == null || e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    m_pageSwiper.showNext();
                } else {
                    m_pageSwiper.showPrevious();
                }
                return true;
            }
        });
        flipper.setOnTouchListener((v, event) -> swipes.onTouchEvent(event));
        return view;
    }

    @Override
    public void onResumeGuarded() {
        // Starts the one-time watchlist fetch before any page is built. When the data arrives, the
        // subscription calls refreshIfNeeded.
        quotesSubscription().subscribeIfNeeded();
        if (m_pageSwiper == null) {
            // The listener is reused from the subscription, which outlives the Activity, and
            // pointed at this fragment. It must exist before the swiper, because
            // createQuotesAdapter hands it to every new adapter.
            if (m_tableRowListener == null) {
                QuotesFragmentListener kept = quotesSubscription().getRowListener();
                m_tableRowListener = kept != null ? kept : new QuotesFragmentListener(this);
                m_tableRowListener.setFragment(this);
                quotesSubscription().setRowListener(m_tableRowListener);
            }
            m_pageSwiper = new QuotesPageSwiper((ViewFlipper) getView().findViewById(R.id.swiper));
        }
        // The base resume runs after the swiper exists, so anything it reaches through
        // pageSwiper() is not null.
        super.onResumeGuarded();
        updateTabs();
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        QuotesAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            // Only the shown page's adapter is active, so only it is deactivated on pause.
            adapter.deactivate(true);
        }
    }

    /** Shows the names of the pages; the current page's name is marked. */
    public void updateTabs() {
        if (m_tabs == null || pageTracker() == null) {
            return;
        }
        // The strip is rebuilt from scratch, so repeated calls never duplicate tabs; with pages A,
        // B, C and current index 1, only B is marked selected.
        m_tabs.removeAllViews();
        m_tabs.setVisibility(m_tabsHidden ? View.GONE : View.VISIBLE);
        List<QuotesModel> pages = pageTracker().models();
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.quotes_page_tab, m_tabs, false);
            tab.setText(pageTracker().pageName(pages.get(i)));
            tab.setSelected(i == pageTracker().currentIndex());
            // Each tab captures its own loop index, so a tap on the third name shows page 2.
            tab.setOnClickListener(v -> showPage(index));
            m_tabs.addView(tab);
        }
    }

    /** Shows the page at index. */
    public void showPage(int index) {
        if (m_pageSwiper != null) {
            m_pageSwiper.showPage(index);
        }
    }

    public void hideTabs() {
        m_tabsHidden = true;
        if (m_tabs != null) {
            m_tabs.setVisibility(View.GONE);
        }
    }

    /** A tap on the screen's tab in the main screen's navigation. */
    public void tabClick() {
        // A tap on the screen's navigation tab always returns to the first page.
        showPage(0);
    }

    public boolean isAnimationRunning() {
        return false;
    }

    // ---------------------------------------------------------------- pages

    @Override
    public QuotesPageSwiper pageSwiper() {
        return m_pageSwiper;
    }

    @Override
    public PageTracker pageTracker() {
        // Null when no subscription is attached; updateTabs checks this, but currentPageIndex and
        // copyCurrentPage do not.
        return quotesSubscription() == null ? null : quotesSubscription().pageTracker();
    }

    @Override
    public int currentPageIndex() {
        return pageTracker().currentIndex();
    }

    @Override
    public int resolveIndex(PageSwiper.PageIdentity pageIdentity) {
        return pageIdentity != null ? pageIdentity.index : currentPageIndex();
    }

    @Override
    public PageSwiper.PageControlHolder getCurrPageControlHolder() {
        return m_pageSwiper != null ? m_pageSwiper.getCurrentHolder() : null;
    }

    @Override
    public QuotesAdapter getCurrentAdapter() {
        PageSwiper.PageControlHolder holder = getCurrPageControlHolder();
        return holder != null ? (QuotesAdapter) holder.getAdapter() : null;
    }

    @Override
    public BaseQuotesAdapter createQuotesAdapter(QuotesModel model, boolean sortable) {
        // Adapters get the row listener the fragment has at creation time; pages are only built
        // after resume has set it.
        return new RegularQuotesAdapter(this, model, sortable, m_tableRowListener, quotesSubscription(), layoutType());
    }

    @Override
    public PageSwiper.PageControlHolder createPageViewHolder(BaseQuotesAdapter adapter) {
        // Inflated without a parent; the holder owns the root view until the swiper places it in
        // the flipper.
        View rootView = getLayoutInflater().inflate(R.layout.simple_quote_page, null, false);
        OneWayScrollPaceableRecyclerView list = rootView.findViewById(R.id.quotes_list);
        return new PageHolder(adapter, rootView, list);
    }

    @Override
    public void restoreCurrentPage() {
        PageSwiper.PageControlHolder holder = getCurrPageControlHolder();
        if (holder != null) {
            ((QuotesAdapter) holder.getAdapter()).restoreLayoutState(holder.recyclerView());
        }
    }

    /** Shows the pages again when the subscription read them anew (e.g. fetched from the server). */
    @Override
    public void refreshIfNeeded(boolean ignoreInitialTabIndex) {
        QuotesSubscription sub = quotesSubscription();
        // Redraws only when the subscription is forced and not refreshing, and the swiper exists;
        // otherwise the request waits for a later call. resetState clears the force flag, so one
        // request causes one redraw. After the reset, subscribeRows subscribes the rows of the
        // rebuilt page again.
        if (sub != null && sub.needsRefresh() && m_pageSwiper != null) {
            sub.setRefreshing(false);
            sub.resetState();
            m_pageSwiper.reset();
            QuotesAdapter adapter = getCurrentAdapter();
            if (adapter != null) {
                adapter.notifyChange();
            }
            sub.subscribeRows();
            updateTabs();
        }
    }

    public int pageNumberLimit() {
        return PAGE_NUMBER_LIMIT;
    }

    /** Adds a copy of the shown page as a new writable watchlist. */
    public void copyCurrentPage() {
        PageTracker tracker = pageTracker();
        QuotesModel current = tracker.currentPage();
        // Nothing happens without a current page or once the tracker is at the limit; for example,
        // with pageCount equal to pageNumberLimit() the copy is silently skipped.
        if (current == null || tracker.pageCount() >= pageNumberLimit()) {
            return;
        }
        // The copy keeps the page's name and gets each contract of the shown page in order, then
        // is appended as the last page.
        QuotesModel copy = new QuotesModel(tracker.pageName(current), false, quotes.QuoteManager.defaultSource);
        for (Object c : current.contracts()) {
            copy.addContract((contract.ContractDetailsBuilder) c);
        }
        tracker.models().add(copy);
        // Persisted before the tabs are redrawn, so the new page is stored as well as shown.
        tracker.persist();
        updateTabs();
    }

    /** Opens the page list editor (the pages' names and order). */
    public void openTabEditPage() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            openEditPage(activity);
        }
    }

    /** Opens the column chooser of the shown page. */
    public void onColumnsConfigure(BaseActivity activity) {
        Logger.info("BaseRegularQuotesFragment.onColumnsConfigure " + layoutType());
        // Falls back to the watchlist page type when there is no tracker or no current page.
        QuotesModel page = pageTracker() != null ? pageTracker().currentPage() : null;
        zenralio.activity.columnchooser.WebAppColumnsChooserActivity.startActivityForResult(activity,
                new zenralio.shared.ui.table.LayoutDescriptor(layoutType(), page != null ? page.pageType() : zenralio.shared.activity.quotes.QuotePageType.WATCHLIST));
    }

    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        // Null when the host is not a BaseActivity, and openTabEditPage then does nothing.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** Whether the screen asks to import a paper trading account; not on this screen. */
    public boolean displayImportDialogIfNeeded() {
        return false;
    }

    public List<PageConfigContext> configItemsList() {
        return new ArrayList<>();
    }

    public boolean startSearch(Activity activity) {
        Intent intent = SelectContractIntents.createBaseIntent(activity);
        // The chosen contract comes back through onActivityResultInt, which passes this request
        // code to the base class.
        startActivityForResult(intent, ResultCodes.REQUEST_SELECT_CONTRACT);
        return true;
    }

    // ---------------------------------------------------------------- results of the page editor

    @Override
    public void onActivityResultInt(int requestCode, int resultCode, Intent data) {
        // Only a confirmed page-editor result with data is handled here; any other request or a
        // cancelled edit goes to the base class.
        if (requestCode == ResultCodes.PAGE_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            onSymbolsEdited(data);
        } else {
            super.onActivityResultInt(requestCode, resultCode, data);
        }
    }

    /**
     * The page editor saved: contracts moved to other pages go there, then the page keeps the
     * contracts left, in their new order.
     */
    public void onSymbolsEdited(Intent result) {
        String[] toPages = result.getStringArrayExtra("zenralio.form.quotes.quotesOtherPageList");
        Object[] moved = (Object[]) result.getSerializableExtra("zenralio.form.quotes.quotesOtherPageListValues");
        // Moves are applied only when both arrays are present, and always before the page's new
        // content, so the page keeps only the contracts left.
        if (toPages != null && moved != null) {
            moveQuoteRows(toPages, moved);
        }
        String[] content = result.getStringArrayExtra("zenralio.form.quotes.quotesPageContentModified");
        if (content != null) {
            onPageContentChanged(content);
        }
    }

    /** Moves the contracts of each group to the page of the same index. */
    public void moveQuoteRows(String[] toWatchlists, Object[] symbolsGroups) {
    }

    public void addOrRemoveFabPlaceHolder() {
    }

    // ---------------------------------------------------------------- rows and the rest

    @Override
    public Activity activity() {
        return getActivity();
    }

    @Override
    public void addRowClicked() {
        QuotesModel model = pageTracker().currentPage();
        // A quote is added only to a ready page the subscription allows. In QuotesSubscription
        // that means a writable watchlist holding fewer than MAX_CONTRACTS contracts.
        if (model != null && model.isReady() && quotesSubscription().canAddQuote()) {
            onAddQuote();
        }
    }

    @Override
    public void contractRowClicked(QuoteRow row, QuotesAdapter adapter, int position) {
        Record record = row.getRecord();
        // A row without a record is logged and the tap is ignored.
        if (record == null) {
            Logger.error("BaseRegularQuotesFragment.contractRowClicked: record is not set into the row.");
            return;
        }
        // The subscription decides whether the details open; QuotesSubscription's own handler just
        // runs the given action.
        quotesSubscription().handleRecordClick(getActivity(), record,
                () -> openContractDetails(adapter, row, includeAllContractsInQd()));
    }

    /** The column layout of the screen's pages. */
    @Override
    public String layoutType() {
        return "WATCHLIST";
    }

    @Override
    public void onExpandedRowDataUpdate(ExpandedRowData row) {
        QuotesAdapter adapter = getCurrentAdapter();
        if (adapter != null) {
            // Any expanded-row update redraws the whole shown list, not just that row.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean needMarketDataAvailabilityUpdates() {
        return true;
    }

    @Override
    public void openWatchlistLibrary(WatchlistToCcpStorageMgr.LibraryTab tab) {
    }

    @Override
    public void showProgressBar() {
        // The progress view is optional in the layout, so both show and hide check it for null.
        if (m_progress != null) {
            m_progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (m_progress != null) {
            m_progress.setVisibility(View.GONE);
        }
    }
}
