package zenralio.activity.portfolio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.AndroidResources;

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
    public static final String PAGE_NAME = "zenralio.activity.tabbed.page.name";

    private String m_pageName;

    @Override
    public NoOpSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
        return new NoOpSubscription(key);
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        m_pageName = args != null ? args.getString(PAGE_NAME) : null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout holder = new FrameLayout(inflater.getContext());
        holder.setId(R.id.portfolio_page_holder);
        return holder;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // The positions page fills the holder; a recreated container finds it there again.
        if (getChildFragmentManager().findFragmentById(R.id.portfolio_page_holder) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.portfolio_page_holder, new PortfolioFragment()).commit();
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
        if (portfolioPage == null) {
            return false;
        }
        m_pageName = portfolioPage.symbol();
        return true;
    }

    /** The page menu: "Manage tabs" opens the editor of the portfolio pages (PortfolioPagesEditActivity). */
    @Override
    public java.util.List<PageConfigContext> configItemsList() {
        final java.util.List<PageConfigContext> items = new java.util.ArrayList<>();
        items.add(new PageConfigContext(R.string.MANAGE_TABS, PageConfigContext.PageConfigType.ACTION,
                () -> startActivity(PortfolioPagesEditActivity.createStartIntent(requireActivity())), null, "ManageTabs", R.drawable.ic_manage_tabs));
        return items;
    }

    @Override
    public String screenNameForFeedback() {
        return "Portfolio";
    }
}
