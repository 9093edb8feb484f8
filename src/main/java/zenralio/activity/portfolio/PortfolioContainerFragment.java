/*
 * Builds a tab strip above a holder frame in code. fillTabs makes one tab per kept page and
 * selects the asked one, and each selection reaches showPage, which swaps the holder's child
 * fragment. m_pageName carries the page to show: it starts from the arguments, follows each shown
 * page and each switchToPortfolioPage call, and is read again whenever the page editor broadcasts
 * that it closed, so the rebuilt tabs open on the current page.
 */
package zenralio.activity.portfolio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import app.resources.AndroidResources;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.closeallpositions.CloseAllPositionsActivity;
import zenralio.activity.liveorders.OrdersTradesFragment;
import zenralio.shared.orderstrades.OrdersTradesPageType;

import zenralio.activity.base.BaseFragment;
import zenralio.activity.base.NoOpSubscription;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.portfolio.edit.PortfolioPagesEditActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The portfolio root page of the main screen. It hosts the portfolio pages; the page to show
 * comes in the arguments under {@link #PAGE_NAME} (RootContainerActivity passes a pending page
 * there) and can be switched while the page is shown.
 */
public class PortfolioContainerFragment extends BaseFragment<NoOpSubscription> implements RootContainerActivity.RootFragment, PortfolioPageSwitcher {
    /**
     * The value is a page symbol, matched by PortfolioPageNames.bySymbol.
     */
    public static final String PAGE_NAME = "zenralio.activity.tabbed.page.name";

    private String m_pageName;
    /**
     * Kept in tab order, so a page's index here is its tab's index.
     */
    private final java.util.List<PortfolioPageNames> m_pages = new java.util.ArrayList<>();
    /**
     * The page now in the holder; a selection of the same page does not create it again.
     */
    private PortfolioPageNames m_shown;
    private TabLayout m_tabs;
    private final BroadcastReceiver m_editorClosed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillTabs();
        }
    };

    @Override
    public NoOpSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
        return new NoOpSubscription(key);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // With no arguments or no name, fillTabs falls back to the first tab.
        m_pageName = args != null ? args.getString(PAGE_NAME) : null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final android.widget.LinearLayout view = new android.widget.LinearLayout(inflater.getContext());
        view.setOrientation(android.widget.LinearLayout.VERTICAL);
        m_tabs = new TabLayout(inflater.getContext());
        view.addView(m_tabs);
        final FrameLayout holder = new FrameLayout(inflater.getContext());
        // The holder needs this id so showPage can replace its child.
        holder.setId(R.id.portfolio_page_holder);
        view.addView(holder, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set up before fillTabs runs in onViewCreatedGuarded, so its first select already shows a
        // page.
        m_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the page that fillTabs put on the tab.
                showPage((PortfolioPageNames) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Needs m_tabs, made in onCreateViewGuarded.
        fillTabs();
        // the page editor tells when the user changed the pages
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(m_editorClosed, new IntentFilter(PortfolioPagesEditActivity.EDITOR_CLOSED));
    }

    @Override
    public void onDestroyViewGuarded() {
        // Paired with the registration in onViewCreatedGuarded, so no rebuild reaches a destroyed
        // view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(m_editorClosed);
        super.onDestroyViewGuarded();
    }

    /** One tab a page the user keeps (PortfolioPageNames.userOrderedPages), on the asked page (else the first). */
    private void fillTabs() {
        m_tabs.removeAllTabs();
        m_pages.clear();
        // Keeps, in the user's order, the pages whose flag (second) is set.
        PortfolioPageNames.userOrderedPages().filter(page -> page.second).forEach(page -> m_pages.add(page.first));
        for (PortfolioPageNames page : m_pages) {
            m_tabs.addTab(m_tabs.newTab().setText(page.title()).setTag(page), false);
        }
        final PortfolioPageNames asked = PortfolioPageNames.bySymbol(m_pageName);
        // indexOf gives -1 for a page that is not kept or for no page, and max turns that into the
        // first tab.
        final int at = Math.max(0, m_pages.indexOf(asked));
        // Cleared so the selection below shows the page again, even when it is the one shown
        // before the rebuild.
        m_shown = null;
        m_tabs.getTabAt(at).select();
    }

    /** Shows the page in the holder: the positions table, or the orders / trades list of the orders screen. */
    private void showPage(PortfolioPageNames page) {
        // A tab without a page, or the page already shown, leaves the holder as it is.
        if (page == null || page == m_shown) {
            return;
        }
        // POSITIONS gets the positions table, ORDERS the orders page, and every other page the
        // trades page.
        final Class<?> c = page == PortfolioPageNames.POSITIONS ? PortfolioFragment.class
                : OrdersTradesFragment.pageClass(page == PortfolioPageNames.ORDERS ? OrdersTradesPageType.ORDERS : OrdersTradesPageType.TRADES);
        try {
            // The page is created from its class with an empty argument bundle.
            final Fragment f = (Fragment) c.getDeclaredConstructor().newInstance();
            f.setArguments(new Bundle());
            // Recorded before the commit, so a later selection of the same tab is ignored.
            m_shown = page;
            m_pageName = page.symbol();
            getChildFragmentManager().beginTransaction().replace(R.id.portfolio_page_holder, f).commit();
        } catch (ReflectiveOperationException e) {
            // On failure the holder and m_shown keep the previous page.
            utils.Logger.error("PortfolioContainerFragment: can't create " + c + ": " + e, e);
        }
    }

    @Override
    public String getTitle() {
        return AndroidResources.getString(R.string.shell_tab_portfolio);
    }

    /** The name of the portfolio page shown, or null for the first page. */
    public String pageName() {
        return m_pageName;
    }

    @Override
    public boolean switchToPortfolioPage(PortfolioPageNames portfolioPage, boolean closeIfNoSwitch) {
        // A page that has no tab is refused, and the caller learns it through false.
        if (portfolioPage == null || !m_pages.contains(portfolioPage)) {
            return false;
        }
        m_pageName = portfolioPage.symbol();
        // Selecting the tab reaches showPage through the listener; a tab that is already selected
        // does nothing.
        m_tabs.getTabAt(m_pages.indexOf(portfolioPage)).select();
        return true;
    }

    /** The page menu: "Manage tabs" opens the editor of the portfolio pages (PortfolioPagesEditActivity). */
    @Override
    public java.util.List<PageConfigContext> configItemsList() {
        final java.util.List<PageConfigContext> items = new java.util.ArrayList<>();
        // Each item carries its title, kind, action, a tag and an icon (0 for none).
        items.add(new PageConfigContext(R.string.MANAGE_TABS, PageConfigContext.PageConfigType.ACTION,
                () -> startActivity(PortfolioPagesEditActivity.createStartIntent(requireActivity())), null, "ManageTabs", R.drawable.ic_manage_tabs));
        // the account's positions, each closed by one order (CloseAllPositionsActivity)
        items.add(new PageConfigContext(R.string.CLOSE_POSITIONS, PageConfigContext.PageConfigType.ACTION,
                () -> CloseAllPositionsActivity.startActivity((BaseActivity) requireActivity()), null, "ClosePositions", 0));
        return items;
    }

    @Override
    public String screenNameForFeedback() {
        return "Portfolio";
    }
}
