package zenralio.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import quotemodel.BaseQuotesAdapter;

import zenralio.shared.ui.table.FixedColumnTableLayoutManager;
import zenralio.shared.ui.table.OneWayScrollPaceableRecyclerView;

/**
 * Shows the pages of a quotes screen one at a time; each page shown has a holder (its view, list
 * and adapter). Subclasses decide how pages are laid out and what happens when one is selected.
 */
public abstract class PageSwiper {

    /** Which page is meant: its index in the screen's page tracker. */
    public static class PageIdentity {
        public final int index;

        public PageIdentity(int index) {
            this.index = index;
        }

        @Override
        public String toString() {
            return "PageIdentity[" + index + "]";
        }
    }

    /** The view of one page: its root view, its list and the list's adapter. */
    public static class PageControlHolder {
        private final BaseQuotesAdapter m_adapter;
        private final View m_rootView;
        private final OneWayScrollPaceableRecyclerView m_list;

        public PageControlHolder(BaseQuotesAdapter adapter, View rootView, OneWayScrollPaceableRecyclerView list) {
            m_adapter = adapter;
            m_rootView = rootView;
            m_list = list;
            if (list.getLayoutManager() == null) {
                list.setLayoutManager(new FixedColumnTableLayoutManager(list.getContext(), 0, 0));
            }
            list.setAdapter(adapter);
            adapter.onRecyclerViewBound(list);
        }

        public BaseQuotesAdapter getAdapter() { return m_adapter; }
        public BaseQuotesAdapter adapter() { return m_adapter; }
        public View rootView() { return m_rootView; }
        public View getRootView() { return m_rootView; }
        public OneWayScrollPaceableRecyclerView recyclerView() { return m_list; }
        public OneWayScrollPaceableRecyclerView getRecyclerView() { return m_list; }

        /** The page is shown again. */
        public void onShown() {
        }

        /** The adapter's rows changed: the list lays them out again. */
        public void onAdapterChanged() {
            RecyclerView.Adapter<?> a = m_list.getAdapter();
            if (a != null) {
                a.notifyDataSetChanged();
            }
        }

        /** The page goes away: its adapter stops its subscription and leaves the list. */
        public void release() {
            m_adapter.deactivate(false);
            m_list.setAdapter(null);
        }
    }

    /** The holder of the page shown, or null before it was made. */
    public abstract PageControlHolder getCurrentHolder();

    public PageControlHolder currentPageHolder() {
        return getCurrentHolder();
    }

    /** Makes the holder of the current page. */
    public abstract void addPage();

    /** Drops every page's holder and shows the current page anew. */
    public abstract void reset();

    /** The page shown lost its last contract: it is shown again from its (empty) page. */
    public void handleEmptyPage() {
        PageControlHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.getAdapter().reloadRows(holder.getAdapter().page());
            holder.onAdapterChanged();
        }
    }

    public boolean isAnimationEnabled() { return true; }
    public boolean isDragEnabled() { return true; }

    public void onPageStarted() {}

    public abstract void onPageSelected(PageIdentity page);

    public abstract void onPageDeselected(PageIdentity page);
}
