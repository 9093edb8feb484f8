/*
 * Base fragment for a single quote list shown in a page swiper with animation and dragging turned
 * off. On the first resume it takes or creates the subscription's row listener and builds the
 * swiper. Selecting a page wires the adapter, activates its layout manager, restores the layout
 * and sorts; deselecting saves the layout and deactivates. The page tracker comes from the quotes
 * subscription, so several lookups return null before a subscription or swiper exists.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.ui.BasePageSwiper;
import zenralio.shared.ui.QuotesScreen;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.table.ExpandedRowData;
import zenralio.shared.ui.table.FixedColumnTableLayoutManager;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;
import zenralio.shared.ui.table.TableItemDecoration;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.util.SelectContractIntents;
import zenralio.shared.util.ViewUtils;

import app.bridge.SubscriptionManager;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quotemodel.BaseQuotesAdapter;
import quotemodel.IQuotesAdapter;
import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;

import strings.StringUtils;

import utils.Logger;
import utils.Quote;

abstract public class SimpleQuotesFragment<T extends QuotesSubscription> extends BaseQuotesFragment<T> implements RootContainerActivity.RootFragment {
    /**
     * Built on the first resume and reused afterwards; null before that.
     */
    private PageSwiper m_pageSwiper;

    @Override public boolean startSearch(Activity frame)
    {
        // The chosen contract comes back as an activity result under REQUEST_SELECT_CONTRACT and
        // goes to setActivityResult.
        Intent intent = SelectContractIntents.createBaseIntent( frame);
        startActivityForResult( intent, ResultCodes.REQUEST_SELECT_CONTRACT);
        return true;
    }

    @Override public boolean isNavigationRoot() {
        // Without a BaseActivity this is false; otherwise openInRoot decides, and navigationType
        // picks the root drawable or a back arrow to match.
        return getBaseActivity() != null ? getBaseActivity().openInRoot() : false;
    }

    @Override public TwsToolbar.NavDefaultDrawable navigationType( TwsToolbar toolBar) {
        return isNavigationRoot() ? TwsToolbar.getRootDrawable(): TwsToolbar.NavDefaultDrawable.BACK;
    }

    @Override public boolean allowThreeDotMenu() {
        return false;
    }

    @Override public boolean isPrivacyModeToggleEnabled() {
        return true;
    }

    @Override public boolean needMarketDataAvailabilityUpdates() {
        return false;
    }

    public SimpleQuotesFragment()
    {
        if( AppConfig.isDebugEnabled())
            Logger.debug( "SimpleQuotesFragment()");
    }

    public static SimpleQuotesFragment.PageSwiper getPageSwiper(SimpleQuotesFragment f) {
        return f.m_pageSwiper;
    }

    @Override public T createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // Unchecked cast: a subclass whose T is narrower than QuotesSubscription must override
        // this, or using the result throws ClassCastException.
        return (T)new QuotesSubscription( subscriptionKey, layoutType());
    }

    public boolean createSpecificSubscriptionKey() {
        return true;
    }

    @Override final public BaseSubscription.SubscriptionKey createSubscriptionKey()
    {
        // The key joins the shared quotes key with the hosting activity's key, or with null when
        // the host is not a BaseActivity; subclasses returning false get the parent's key.
        if( createSpecificSubscriptionKey())
        {
            Activity activity = getActivity();
            BaseSubscription.SubscriptionKey key = activity instanceof BaseActivity ? ((BaseActivity)activity).createSubscriptionKey() : null;
            return SubscriptionManager.quotesKey().withActivityKey( key);
        }
        return super.createSubscriptionKey();
    }

    /**
     * Holds one page's list. It attaches the click and scroll listeners the page needs and removes
     * its own ones on release.
     */
    public class PageHolder extends BasePageSwiper.PageControlHolder
    {
        public final OneWayScrollPaceableRecyclerView   list;
        public final VisibleRowsScrollListener          scrollListener;

        public PageHolder( QuotesAdapter adapter, View rootView, OneWayScrollPaceableRecyclerView list, TableItemDecoration divider)
        {
            super( adapter, rootView, list);
            this.list = list;

            list.addItemDecoration( divider);
            // A null animator turns off RecyclerView item animations, so quote updates redraw rows
            // in place.
            list.setItemAnimator( null);
            list.allowHorizontalScroll( false);

            list.setOnRowClickListener( m_listItemClick);

            scrollListener = new VisibleRowsScrollListener();
            list.addOnScrollListener( scrollListener);

            // Subclasses may supply an extra page scroll listener; by default there is none.
            if( quotePageScrollListener() != null)
                list.addOnScrollListener( quotePageScrollListener());

            rootView.setTag( list);

            ViewUtils.configureRecyclerView( list);
        }

        @Override public void release()
        {
            super.release();
            OneWayScrollPaceableRecyclerView r = getRecyclerView();
            r.setOnRowClickListener(null);
            // Detaches the listeners this holder set, so a released page stops reporting clicks
            // and visible rows.
            r.removeOnScrollListener( scrollListener);
        }

        @Override public void onShown() {
            super.onShown();
            scrollListener.updateVisibleRows( list, true);
        }
    }

    public RecyclerView.OnScrollListener quotePageScrollListener() { return null; }
    public TableItemDecoration divider() { return new TableItemDecoration( getContext()); }

    /**
     * Swiper for the fragment's page; with animation and dragging off, a swipe gesture does not
     * change pages.
     */
    public class PageSwiper extends BasePageSwiper
    {
        @Override public boolean isAnimationEnabled() { return false; }
        @Override public boolean isDragEnabled() { return false;  }

        public PageSwiper( QuotesScreen screen, ViewFlipper flipper) {
            super( screen, flipper, true);
        }

        @Override public void onPageStarted() {}

        @Override public void onPageSelected( PageIdentity pe)
        {
            // The index from resolveIndex becomes the tracker's current page before the holder is
            // looked up.
            int index = resolveIndex( pe);
            pageTracker().setCurrentIndex( index);

            PageControlHolder holder = getCurrentHolder();
            // A page without a holder gets one added and is fetched again; everything below
            // assumes it is then non-null.
            if( holder == null) {
                addPage();
                holder = getCurrentHolder();
            }
            QuotesAdapter adapter = (QuotesAdapter)holder.getAdapter();

            // Rebinds the adapter to its own model and to the fragment's row listener, then
            // activates the adapter's subscription.
            adapter.setModel( adapter.getModel());
            adapter.setRowListener( m_tableRowListener);
            adapter.activateSubscription();

            checkDataAvailability();

            RecyclerView page = holder.getRecyclerView();
            FixedColumnTableLayoutManager mgr = (FixedColumnTableLayoutManager)page.getLayoutManager();
            // The layout manager is activated before the saved layout is restored, horizontal
            // scrolling stays off, and the quotes subscription is activated last.
            mgr.setActive( true);

            adapter.restoreLayoutState( page);
            mgr.setHorizontalScrollEnabled( false);
            sortAfterLayout( adapter);

            quotesSubscription().activate();
        }

        @Override public void onPageDeselected( PageIdentity page)
        {
            // Without a page tracker, meaning no quotes subscription, only a warning is logged.
            if( pageTracker() != null)
            {
                PageControlHolder holder = getCurrentHolder();
                if( holder != null)
                {
                    QuotesAdapter adapter = (QuotesAdapter)holder.getAdapter();
                    // Mirrors onPageSelected: the layout is saved for a later restore, rows are
                    // refreshed, and the adapter and layout manager are deactivated.
                    adapter.saveLayoutState( holder.getRecyclerView());
                    adapter.refreshRows();
                    adapter.deactivate(true);

                    FixedColumnTableLayoutManager mgr = (FixedColumnTableLayoutManager)holder.getRecyclerView().getLayoutManager();
                    mgr.setActive( false);
                }
            }
            else
                Logger.warn( "onBeforeChange with no current page");
        }

        public void sortCurrentPage() {
            PageControlHolder holder = getCurrentHolder();
            if( holder != null)
                sortAfterLayout( (QuotesAdapter)holder.getAdapter());
        }

        // A filtered page is re-sorted with a delay; otherwise the default sort is applied right away.
        private void sortAfterLayout( final QuotesAdapter adapter)
        {
            if( adapter.isFiltered())
            {
                // For a filtered page with no current holder, no sort runs at all.
                PageControlHolder holder = SimpleQuotesFragment.getPageSwiper( SimpleQuotesFragment.this).getCurrentHolder();
                if( holder != null)
                {
                    // postDelayed runs runSort on the UI thread 600 ms later, with the adapter
                    // captured now.
                    holder.getRecyclerView().postDelayed( new Runnable() {
                        @Override public void run() {
                            runSort( adapter);
                        }
                    }, 600);
                }
            }
            else
                adapter.applyDefaultSort();
        }

        private static void runSort( QuotesAdapter adapter){
            adapter.refreshSort();
        }
    }

    @Override public Activity activity() { return getActivity(); }
    @Override public void addRowClicked()
    {
        QuotesModel model = pageTracker().getCurrentModel();
        // Adding goes ahead only for a ready model that has contracts, or whose subscription
        // allows adding a quote. A ready empty page whose subscription refuses does nothing.
        if( model.isReady() && (!model.getContracts().isEmpty() || getSubscription().canAddQuote()))
            onAddQuote();
    }

    @Override public void onExpandedRowDataUpdate(ExpandedRowData rowData) {}
    @Override public PageSwiper pageSwiper() { return m_pageSwiper; }
    @Override  public boolean allowGlobalSearch() { return false;  }

    @Override public void restoreCurrentPage() {
        BasePageSwiper.PageControlHolder holder = getCurrPageControlHolder();
        if( holder != null)
            getCurrentAdapter().restoreLayoutState( holder.getRecyclerView());
    }

    @Override public int resolveIndex( BasePageSwiper.PageIdentity id) {
        // The page identity is ignored; the tracker's current index is always returned.
        return currentPageIndex();
    }

    @Override public int currentPageIndex() { return pageTracker().getCurrentIndex(); }

    @Override public BasePageSwiper.PageControlHolder createPageViewHolder( BaseQuotesAdapter adapter) {
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate( R.layout.simple_quote_page, null, false);
        OneWayScrollPaceableRecyclerView r = rootView.findViewById(R.id.quotes_list);
        return new PageHolder( (QuotesAdapter) adapter, rootView, r, divider());
    }

    @Override public abstract void hideProgressBar();

    @Override public abstract void showProgressBar();

    @Override public void doPageSortOnFirstLayout()
    {
        if( m_pageSwiper != null)
            m_pageSwiper.sortCurrentPage();
    }

    @Override public QuotesAdapter getCurrentAdapter() {
        if( m_pageSwiper == null)
            return null;
        BasePageSwiper.PageControlHolder holder = getCurrPageControlHolder();
        return holder != null ? (QuotesAdapter)holder.getAdapter(): null;
    }

    @Override public BasePageSwiper.PageControlHolder getCurrPageControlHolder() { return m_pageSwiper != null ? m_pageSwiper.getCurrentHolder(): null; }
    @Override public void refreshIfNeeded( boolean ignoreInitialTab)
    {
        // Requires the swiper to exist. On a needed refresh, the refreshing flag, state and
        // snapshot are cleared and the swiper reset before reloading. Then data availability, the
        // page layout and the initial tab setting are brought up to date.
        QuotesSubscription sub = quotesSubscription();
        if( sub.needsRefresh())
        {
            sub.setRefreshing( false);
            sub.resetState();
            sub.setSnapshot( null);
            m_pageSwiper.reset();

            sub.reload();
            checkDataAvailability();
            restoreCurrentPage();
            ignoreInitialTabIndex( ignoreInitialTab);
        }
    }

    @Override public abstract BaseQuotesAdapter createQuotesAdapter( QuotesModel model, boolean sortable);

    @Override public IQuotesAdapter getIQuotesAdapter() {
        return getCurrentAdapter();
    }

    @Override public PageTracker pageTracker() {
        return quotesSubscription() == null ? null : quotesSubscription().pageTracker();
    }

    @Override public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // Every activity result, including the contract chosen in startSearch, goes to
        // setActivityResult.
        setActivityResult( requestCode, resultCode, data);
    }

    @Override public void openWatchlistLibrary(WatchlistToCcpStorageMgr.LibraryTab tab) {}

    @Override public void onPageContentChanged( String[] symbols)
    {
        // Reorder the page contracts to follow the given symbols.
        QuotesModel model = getCurrentAdapter().getModel();
        // Needs a current adapter. contracts is the model's own collection and is changed in
        // place; the loop runs over an ArrayList copy, so the moves don't disturb it.
        Quote contracts = model.getContracts();
        ArrayList<ContractDetailsBuilder> current = new ArrayList( contracts);
        List<String> map = Arrays.asList( symbols);

        for( ContractDetailsBuilder contract : current)
        {
            String symbol = contract.getSymbol();
            // A contract with a symbol is removed and put back at that symbol's position, or
            // dropped when the symbol is not listed. A contract with an empty symbol stays put.
            // Example: with contracts A, B and symbols B, A, removing A leaves B, and inserting A
            // at 1 gives B, A. Then removing B leaves A, and inserting B at 0 gives B, A.
            if( StringUtils.isNotEmpty(symbol))
                contracts.remove( contract);

            int index = StringUtils.isNotEmpty(symbol) ? map.indexOf( symbol): -1;
            if( index >= 0)
                contracts.add( index, contract);
        }

        // Listeners are notified only after every move, then the adapter applies the new order.
        pageTracker().notifyChanged();
        getCurrentAdapter().applyChanges();
    }

    @Override public void onResumeGuarded()
    {
        boolean needSort = false;

        // Only the first resume of this fragment instance builds the row listener and swiper, and
        // only then is a sort requested.
        if( m_pageSwiper == null)
        {
            needSort = true;
            // Reuse the row listener kept by the subscription, if it has one.
            if( !quotesSubscription().hasRowListener())
            {
                // The new listener is stored on the subscription, so a later fragment using the
                // same subscription can take it over.
                m_tableRowListener = new QuotesFragmentListener( this);
                quotesSubscription().setRowListener( m_tableRowListener);
            }
            else
            {
                m_tableRowListener = quotesSubscription().getRowListener();
                m_tableRowListener.setFragment( this);
            }

            m_pageSwiper = new PageSwiper( this, (ViewFlipper)getView().findViewById( R.id.swiper));
        }
        restoreCurrentPage();
        super.onResumeGuarded();

        // The sort is requested after the parent's resume, for the swiper's first layout.
        if( needSort)
            requestPageSortOnFirstLayout();
    }

    @Override public void contractRowClicked(QuoteRow row, QuotesAdapter adapter, int clickedAt)
    {
        Record r = row.getRecord();
        // A row without a record is logged and ignored.
        if( r == null ) {
            Logger.error( "SimpleQuotesFragment.contractRowClicked. Attempt to open Contract Details: record is not set into the Row.");
            return;
        }

        // The subscription handles the click and receives the details opening as a lambda, so
        // whether details open is up to it.
        getSubscription().handleRecordClick( getActivity(), r,
                ()-> openContractDetails( adapter, row, includeAllContractsInQd()) );
    }
}
