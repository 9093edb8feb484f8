package zenralio.activity.liveorders;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.bridge.PlatformBridge;

import zenralio.app.R;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.orderstrades.OrdersTradesUtils;

/**
 * The orders and trades page: one tab a page type whose page is in the app (orders, trades,
 * transactions...), opened on the tab of the "destination.tab" argument (the first tab when none);
 * each page gets the page's arguments (contract filter, symbol, order id).
 */
public class OrdersTradesFragment extends Fragment {
    /** Preference that makes the trades tab use the classic trades list. */
    public static final String FORCE_LEGACY_TRADES = "FORCE_LEGACY_TRADES";

    private final List<OrdersTradesPageType> m_pages = new ArrayList<>();
    private TabLayout m_tabs;
    private OrdersTradesPageType m_current;
    private OrdersTradesPageType m_first;

    /** The class of a page type's page; null when that page is not in the app. */
    public static Class<?> pageClass(OrdersTradesPageType type) {
        switch (type) {
            case ORDERS:
                return OrdersFragment.class;
            case TRADES: {
                final Class<?> unlimited = forceOldTrades() ? null
                        : PlatformBridge.classOf("zenralio.activity.trades.unlimited.UnlimitedTradesFragment");
                return unlimited != null ? unlimited : PlatformBridge.classOf("zenralio.activity.trades.TradesFragment");
            }
            case TRANSACTIONS:
                return PlatformBridge.classOf("zenralio.activity.liveorders.TransactionsContainerFragment");
            case RECURRING:
                // the portal's recurring investments page (the one recurring page of the app; RecurringInvestmentManager routes here)
                return zenralio.shared.recurringinvestment.RecurringInvestmentManager.getInstance().isEnabled()
                        ? PlatformBridge.classOf("zenralio.activity.recurringinvesttment.ImpactRecurringInvestmentFragment") : null;
            default:
                return null;
        }
    }

    /** True when the user went back to the classic trades list. */
    public static boolean forceOldTrades() {
        final BaseTwsPlatform platform = BaseTwsPlatform.getInstance();
        final Context context = platform != null ? platform.application() : null;
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FORCE_LEGACY_TRADES, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.orders_trades_fragment, container, false);
        m_tabs = view.findViewById(R.id.orders_trades_tabs);
        m_pages.clear();
        for (int i = 0; i < OrdersTradesPageType.pagesQty(); i++) {
            final OrdersTradesPageType type = OrdersTradesPageType.byPosition(i);
            if (pageClass(type) != null) {
                m_pages.add(type);
                m_tabs.addTab(m_tabs.newTab().setText(type.title()).setTag(type), false);
            }
        }
        OrdersTradesPageType first = OrdersTradesUtils.readPageType(getArguments());
        final Fragment restored = getChildFragmentManager().findFragmentById(R.id.orders_trades_page);
        if (restored != null) {
            for (OrdersTradesPageType type : m_pages) {
                if (restored.getClass().equals(pageClass(type))) {
                    first = type;
                    m_current = type;
                }
            }
        }
        if (first == null || !m_pages.contains(first)) {
            first = m_pages.isEmpty() ? null : m_pages.get(0);
        }
        if (first != null) {
            final TabLayout.Tab tab = m_tabs.getTabAt(m_pages.indexOf(first));
            if (tab != null) {
                tab.select();
            }
        }
        m_first = first;
        m_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage((OrdersTradesPageType) tab.getTag(), false);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (m_first != null && getChildFragmentManager().findFragmentById(R.id.orders_trades_page) == null) {
            showPage(m_first, true);
        }
    }

    /** The page type shown now. */
    public OrdersTradesPageType currentPage() {
        return m_current;
    }

    /** Shows a page type's page; an unchanged page is only replaced when forced. */
    public void showPage(OrdersTradesPageType type, boolean force) {
        if (type == null || (type == m_current && !force)) {
            return;
        }
        final Class<?> page = pageClass(type);
        if (page == null) {
            return;
        }
        try {
            final Fragment f = (Fragment) page.getDeclaredConstructor().newInstance();
            f.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
            m_current = type;
            getChildFragmentManager().beginTransaction().replace(R.id.orders_trades_page, f).commit();
        } catch (ReflectiveOperationException e) {
            utils.Logger.error("OrdersTradesFragment: can't create " + page + ": " + e, e);
        }
    }

    /** Builds the trades page again (after the user switched between trades lists). */
    public void reloadTradesFragment() {
        if (m_current == OrdersTradesPageType.TRADES) {
            showPage(OrdersTradesPageType.TRADES, true);
        }
    }
}
