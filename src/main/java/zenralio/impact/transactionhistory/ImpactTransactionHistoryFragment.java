/*
 * Tabbed transaction-history screen for the impact flow: a ViewPager2 shows one child fragment per
 * OrdersTradesPageType position, and a TabLayoutMediator labels the tabs. Child fragments are
 * created lazily, cached in fields and handed the host's arguments. Page selection is stored in a
 * field for saved state and in PersistentSettings for later launches, and setCurrentPage reads
 * both when choosing the opening tab. onViewCreatedGuarded must set the page count, then build the
 * pager, then the tabs, then select a page. Account spinners are built for each toolbar on resume
 * and destroyed on pause or destroy.
 */
package zenralio.impact.transactionhistory;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseFragment;
import zenralio.activity.carbonoffsets.ImpactCarbonTransactionHistoryFragment;
import zenralio.activity.liveorders.OrdersFragment;
import zenralio.activity.liveorders.TransactionsContainerFragment;
import zenralio.activity.recurringinvesttment.BaseRecurringInvestmentFragment;
import zenralio.activity.recurringinvesttment.ImpactRecurringInvestmentFragment;
import zenralio.activity.trades.TradesFragment;
import zenralio.app.R;
import zenralio.impact.trades.ImpactTradesFragment;
import zenralio.shared.account.oe2.AccountSpinnerHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.PlaceHolderFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Logger;

import strings.StringUtils;

public class ImpactTransactionHistoryFragment extends BaseFragment
{
	/**
	 * Persists the selected page.
	 */
	public class PageChangeListener extends ViewPager2.OnPageChangeCallback
	{
		@Override
		public void onPageSelected(int position)
		{
			// Maps the pager position back to its page type; an unknown position only logs and
			// leaves the stored selection unchanged.
			OrdersTradesPageType pageType = OrdersTradesPageType.byPosition(position);

			if(pageType != null) // should never happen since we have index from the pages
			{
				// The field feeds onSaveInstanceGuarded and the setting feeds the next
				// setCurrentPage, so both hold the same code name.
				m_currentSelectedPage = pageType.codeName();

				PersistentSettings.instance.ordersTradesSelectedPage(m_currentSelectedPage);
			}
			else
				Logger.warning("ImpactTransactionHistoryFragment.PageChangeListener.onPageSelected can't persist select page. Page not found for index: " + position);
		}
	}

	/**
	 * Provide pages.
	 */
	public class PagerAdapter extends FragmentStateAdapter
	{
		public PagerAdapter(Fragment rootFragment)
		{
			super(rootFragment);
		}

		/**
		 * Called by the tab mediator for each tab; an index with no page type throws rather than
		 * showing a blank label.
		 */
		public String getPageTitle(int position)
		{
			OrdersTradesPageType pageType;

			pageType = OrdersTradesPageType.byPosition(position);

			if( pageType == null )
				throw new IllegalStateException("Can't find page for index: " + position);

			return pageType.title();
		}

		@Override
		public int getItemCount()
		{
			// Reads m_pageQty, which onViewCreatedGuarded sets before the adapter is built; before
			// that it is 0.
			return getPageQty();
		}

		@Override
		public Fragment createFragment(int position)
		{
			// initializes each page using one of the getOrCreate*Fragment() methods.

			OrdersTradesPageType pageType;

			pageType = OrdersTradesPageType.byPosition(position);

			if( pageType == null )
				throw new IllegalStateException("Can't find page for index: " + position);

			// Each known type returns a cached child; any other type gets a numbered placeholder
			// one past the position, e.g. position 4 shows placeholder 5.
			switch(pageType)
			{
				case ORDERS:
					return ordersOf(ImpactTransactionHistoryFragment.this);

				case TRADES:
					return tradesOf(ImpactTransactionHistoryFragment.this);

				case TRANSACTIONS:
					return transactionsOf(ImpactTransactionHistoryFragment.this);

				case RECURRING:
					return recurringInvestmentOf(ImpactTransactionHistoryFragment.this);

				case CARBON_TRANSACTIONS:
					return carbonTransactionsOf(ImpactTransactionHistoryFragment.this);

			default:
					return PlaceHolderFragment.newInstance(position + 1);
			}
		}
	}

	/**
	 * One holder per toolbar: filled in onResumeGuarded and emptied in onPauseGuarded and
	 * onDestroyGuarded.
	 */
	private final List<AccountSpinnerHolder> m_accountSpinnerHolder = new ArrayList<>();

	private String m_currentSelectedPage;

	/**
	 * Cached page fragments; each is created once per host instance, so repeated createFragment
	 * calls return the same object.
	 */
	private ImpactCarbonTransactionHistoryFragment m_carbonTransactionsFragment;
	private OrdersFragment m_ordersFragment;
	private BaseRecurringInvestmentFragment m_recurringInvestmentFragment;
	private TradesFragment m_tradesFragment;
	private TransactionsContainerFragment m_transactionsFragment;

	private int m_pageQty;
	private PagerAdapter m_pagerAdapter;
	private TabLayout m_tabs;
	private ViewPager2 m_pager;

	/**
	 * Static helpers that let the inner adapter reach the outer getOrCreate methods through an
	 * explicit instance.
	 */
	private static ImpactCarbonTransactionHistoryFragment carbonTransactionsOf(ImpactTransactionHistoryFragment thi)
	{
		return thi.getOrCreateCarbonTransactionsFragment();
	}
	private static OrdersFragment ordersOf(ImpactTransactionHistoryFragment thi)
	{
		return thi.getOrCreateOrdersFragment();
	}
	private static BaseRecurringInvestmentFragment recurringInvestmentOf(ImpactTransactionHistoryFragment thi)
	{
		return thi.getOrCreateRecurringInvestmentFragment();
	}
	private static TradesFragment tradesOf(ImpactTransactionHistoryFragment thi)
	{
		return thi.getOrCreateTradesFragment();
	}
	private static TransactionsContainerFragment transactionsOf(ImpactTransactionHistoryFragment thi)
	{
		return thi.getOrCreateTransactionsFragment();
	}

	private void destroyAccSpinnerHolder()
	{
		// release spinners from toolbars when fragment gone to background

		for (AccountSpinnerHolder accountSpinnerHolder : m_accountSpinnerHolder)
			accountSpinnerHolder.destroy();

		// Clearing keeps holders from piling up across pause/resume cycles and stops the next pass
		// from destroying the same holders again.
		m_accountSpinnerHolder.clear();
	}

	private ImpactCarbonTransactionHistoryFragment getOrCreateCarbonTransactionsFragment()
	{
		if(null == m_carbonTransactionsFragment)
		{
			m_carbonTransactionsFragment = new ImpactCarbonTransactionHistoryFragment();

			// Children share the host's argument bundle, so values such as the destination tab
			// reach the pages too.
			m_carbonTransactionsFragment.setArguments(getArguments());
		}

		return m_carbonTransactionsFragment;
	}

	private OrdersFragment getOrCreateOrdersFragment()
	{
		if(null == m_ordersFragment)
		{
			// The field holds the impact-specific subclass under its base type.
			m_ordersFragment = new ImpactOrdersFragment();

			m_ordersFragment.setArguments(getArguments());
		}

		return m_ordersFragment;
	}

	private BaseRecurringInvestmentFragment getOrCreateRecurringInvestmentFragment()
	{
		if(null == m_recurringInvestmentFragment)
		{
			m_recurringInvestmentFragment = new ImpactRecurringInvestmentFragment();

			m_recurringInvestmentFragment.setArguments(getArguments());
		}

		return m_recurringInvestmentFragment;
	}

	private TradesFragment getOrCreateTradesFragment()
	{
		if(null == m_tradesFragment)
		{
			m_tradesFragment = new ImpactTradesFragment();

			m_tradesFragment.setArguments(getArguments());
		}

		return m_tradesFragment;
	}

	private TransactionsContainerFragment getOrCreateTransactionsFragment()
	{
		if(null == m_transactionsFragment)
		{
			m_transactionsFragment = new TransactionsContainerFragment();

			m_transactionsFragment.setArguments(getArguments());

			// Only the transactions page gets its subscription created here, at construction; the
			// other pages are left to manage their own.
			m_transactionsFragment.getOrCreateSubscription();
		}

		return m_transactionsFragment;
	}

	@Override
	public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args)
	{
		// The host has no data subscription of its own; the pages fetch their data.
		return BaseSubscription.NONE;
	}

	private int getPageQty()
	{
		return m_pageQty;
	}

	private void initPager(View rootView)
	{
		// keep all the pages alive by using the page count as offscreen limit

		m_pager  = rootView.findViewById(R.id.view_pager);
		// The callback is registered before the adapter is set, so the first selection made by
		// setCurrentPage is persisted too.
		m_pager.registerOnPageChangeCallback(new PageChangeListener());
		m_pagerAdapter = new PagerAdapter(this);
		// Setting the offscreen limit to the page count keeps every page alive; with 5 pages the
		// limit is 5, so no page is recreated when tabs change.
		m_pager.setOffscreenPageLimit( m_pagerAdapter.getItemCount() );
		m_pager.setAdapter(m_pagerAdapter);
	}

	private void initTabs(View rootView)
	{
		m_tabs = rootView.findViewById(R.id.tabs);

		// use tab mediator

		new TabLayoutMediator( m_tabs, m_pager,
				(tab, position) -> tab.setText( m_pagerAdapter.getPageTitle(position) )
			).attach();
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args, Activity activity)
	{
		// delegate to child pages (to handle returned dialogs)

		List<Fragment> fragments = isAdded() ? getChildFragmentManager().getFragments() : new ArrayList<>();

		for (Fragment fragment : fragments)
		{
			if (fragment instanceof BaseActivityCallbacks && fragment.isAdded())
			{
				Dialog dialog = ((BaseActivityCallbacks) fragment).onCreateDialog(id, args, activity);

				// The first added child that returns a dialog wins, in the child manager's
				// fragment order.
				if (dialog != null )
					return dialog;
			}
		}

		return super.onCreateDialog(id,args,activity);
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		// do not call super
	}

	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.impact_transaction_history, container, false);
	}

	@Override
	public void onDestroyGuarded()
	{
		super.onDestroyGuarded();

		destroyAccSpinnerHolder();
	}

	@Override
	public void onPauseGuarded()
	{
		super.onPauseGuarded();

		// Spinners are released on pause and rebuilt in onResumeGuarded, so the two always run as
		// a pair.
		destroyAccSpinnerHolder();
	}

	@Override
	public void onResumeGuarded()
	{
		super.onResumeGuarded();

		FragmentActivity fragmentActivity = getActivity();

		if(fragmentActivity != null)
		{
			// The host activity must be a BaseActivity, or this cast throws.
			List<? extends View> twsToolbars = ((BaseActivity)fragmentActivity).getTwsToolbars();

			for (View twsToolbar : twsToolbars)
				m_accountSpinnerHolder.add( new AccountSpinnerHolder(fragmentActivity, twsToolbar) );
		}
	}

	@Override
	public void onSaveInstanceGuarded(Bundle outState)
	{
		super.onSaveInstanceGuarded(outState);

		// The page name is written only after a page has been selected in this instance.
		if(StringUtils.isNotEmpty(m_currentSelectedPage))
			outState.putString("zenralio.activity.tabbed.page.name", m_currentSelectedPage);
	}

	@Override
	public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException
	{
		super.onViewCreatedGuarded(view, savedInstanceState);

		// Restored before setCurrentPage so that the saved page takes first priority.
		if(savedInstanceState != null)
			m_currentSelectedPage = savedInstanceState.getString("zenralio.activity.tabbed.page.name");

		// Must come before initPager, because the adapter's item count and the offscreen limit
		// both read this value.
		m_pageQty = OrdersTradesPageType.pagesQty();

		initPager(view);
		initTabs(view);

		// 1) validate code name
		// 2) take page index
		// 3) set pager

		setCurrentPage();
	}

	/**
	 * Set current page. In priority:
	 *
	 * 1) The current selected page (restored from the saved state)
	 * 2) The destination tab from the arguments
	 * 3) The page restored from the persistent settings if previously we have selected page.
	 * 4) Otherwise select first available page.
	 */
	private void setCurrentPage()
	{
		// -1 marks "not resolved yet"; each later source is tried only while the index is still
		// negative.
		int index = -1;

		if(StringUtils.isNotEmpty(m_currentSelectedPage))
			index = OrdersTradesPageType.resolvePageNameToIndex(m_currentSelectedPage);

		final Bundle arguments = getArguments();

		// The destination tab in the arguments is used only when no saved page resolved.
		if(arguments != null && index < 0)
		{
			String destinationTab = arguments.getString("zenralio.activity.orderstrades.destination.tab");

			if( StringUtils.isNotEmpty(destinationTab) )
				index = OrdersTradesPageType.resolvePageNameToIndex(destinationTab);
		}

		if(index < 0) // apply persisted value if any
		{
			String tab = PersistentSettings.instance.ordersTradesSelectedPage();

			if( StringUtils.isNotEmpty(tab) )
			{
				index = OrdersTradesPageType.resolvePageNameToIndex(tab);

				// The warning fires only for a stored name that does not resolve; with nothing
				// stored, it stays silent.
				if(index == -1)
					Logger.warning( "ImpactTransHistoryFragment.setCurrentPage can't restore selected page from persistent. Page not found for code name: " + tab + " or disabled" );
			}
		}

		// Example: an unknown saved name, no destination tab and no persisted page leave -1, so
		// the first tab, 0, is shown.
		if(index < 0) // recovery
			index = 0; // first page

		m_pager.setCurrentItem(index);
	}
}
