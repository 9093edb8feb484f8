package zenralio.activity.navmenu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import app.android.ActivityRouter;
import app.android.ServiceLocator;
import app.feature.FeedbackHelper;
import app.resources.AndroidResources;

import zenralio.activity.calendar.CalendarActivity;
import zenralio.activity.melneno.restapiwebapp.balances.BalancesWebAppActivity;
import zenralio.activity.melneno.restapiwebapp.discover.DiscoverActivity;
import zenralio.activity.melneno.restapiwebapp.markets.MarketsWebAppActivity;
import zenralio.activity.rating.FriendReferralActivity;
import zenralio.activity.rating.TwsFriendReferralActivity;
import zenralio.app.R;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.orderstrades.OrdersTradesPageType;

/**
 * The menu of the navigation drawer (the account menu of a navigation root). Each item is a
 * SectionRow whose intent extras name the special action NavMenuController.handleExtras takes
 * for it, or whose intent opens its screen. Items whose screen the app lacks are left out.
 */
public class NavMenuDrawerAdapter extends NavMenuController {
    private final ListView m_list;
    private final NavigationDrawer m_drawer;
    private final List<SectionRow> m_items = new ArrayList<>();
    private final ArrayAdapter<SectionRow> m_adapter;

    public NavMenuDrawerAdapter(ListView list, NavigationDrawer drawer, AppCompatActivity activity) {
        super(activity, false);
        m_list = list;
        m_drawer = drawer;
        m_adapter = new ArrayAdapter<SectionRow>(activity, android.R.layout.simple_list_item_1, m_items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).title());
                return view;
            }
        };
        m_list.setAdapter(m_adapter);
        m_list.setOnItemClickListener(this::onItemClick);
        activity.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                unregister();
            }
        });
        refresh();
    }

    /** The items shown, in order. */
    public List<SectionRow> items() {
        return m_items;
    }

    /** Loads the items again (features and screens decide which are offered). */
    @Override
    public void refresh() {
        m_items.clear();
        m_items.addAll(loadItems(activity));
        m_adapter.notifyDataSetChanged();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= m_items.size()) {
            return;
        }
        m_drawer.close();
        startActivity(m_items.get(position));
    }

    /** The menu items, in the order they are shown. */
    public static List<SectionRow> loadItems(Context context) {
        final ActivityRouter router = ServiceLocator.getActivityRouter();
        final List<SectionRow> items = new ArrayList<>();
        // trade
        items.add(extraItem(context, "BUY_ORDER_EXPANDABLE", R.string.BUY_ORDER));
        items.add(extraItem(context, "SELL_ORDER_EXPANDABLE", R.string.SELL_ORDER));
        items.add(extraItem(context, "BOOK_TRADER_EXPANDABLE", R.string.shell_menu_book_trader));
        items.add(extraItem(context, "OPTIONS_EXPANDABLE", R.string.shell_menu_options));
        if (!control.AppConfig.instance().features().optionExerciseRestricted()) {
            // a root page of the main screen, as NavMenuBlankActivity restores it (unless restricted);
            // opened on top of the main screen, as the items below are (see intentItem)
            items.add(new SectionRow("OPTION_EXERCISE", AndroidResources.getString(R.string.OPTION_EXERCISE), 0,
                    zenralio.activity.exercise.OptionExerciseListFragment.class, new Intent().putExtra("no_collapse", "true")));
        }
        if (router.ordersTradesActivityClass() != null) {
            items.add(intentItem("ORDERS_TRADES", R.string.shell_menu_orders_trades,
                    new OrdersTradesIntentBuilder(OrdersTradesPageType.ORDERS).toIntent(context)));
        }
        // account
        items.add(intentItem("ALL_BALANCES", R.string.shell_menu_balances, new Intent(context, BalancesWebAppActivity.class)));
        items.add(intentItem("CARBON_OFFSETS", R.string.CARBON_OFFSETS, new Intent(context, melneno.carbonoffsets.CarbonOffsetsActivity.class)));
        if (router.getTransferActivity() != null) {
            // the transfer page of the account portal, signed in (the gen2 web view asks for its SSO link)
            final Intent transfer = new Intent(context, router.getTransferActivity());
            transfer.putExtra("zenralio.activity.webapp.url.data", new zenralio.shared.web.WebAppParams()
                    .setSsoAction(new ssoserver.AppSection("TRANSFER_FUNDS", null))
                    .setTitle(AndroidResources.getString(R.string.shell_menu_transfer_funds)));
            items.add(intentItem("TRANSFER_FUNDS", R.string.shell_menu_transfer_funds, transfer));
        }
        if (zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog.shouldShow()
                && context instanceof androidx.fragment.app.FragmentActivity) {
            // the menu item of an account application still to complete (CompleteApplicationMenuItem): its sheet
            items.add(new SectionRow(new CompleteApplicationMenuItem().getType().name(),
                    AndroidResources.getString(R.string.COMPLETE_APPLICATION), 0, null, null)
                    .action(() -> zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog.showSheet(
                            ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(),
                            R.string.IMPACT_COMPLETEAPP_HEADLINE_1)));
        }
        if (utils.FeaturesHelper.instance().isTaxOptimizerEnabled()) {
            // the menu entry of the tax optimizer (TaxOptimizerMenuItem), where the user's features offer it
            items.add(intentItem(new TaxOptimizerMenuItem().getItemIds().get(0), R.string.TAX_OPTIMIZER,
                    ServiceLocator.portfolioOpener.createIntent(context, null, null, null, null, null)));
        }
        items.add(extraItem(context, "CONVERT_EXTRA", R.string.shell_menu_convert_currency));
        items.add(extraItem(context, "CLOSE_CURRENCIES_EXPANDABLE", R.string.shell_menu_close_currencies));
        if (router.getNotificationActivity() != null) {
            final Intent notifications = new Intent(context, router.getNotificationActivity());
            notifications.putExtra("NOTIFICATION", true);
            items.add(intentItem("NOTIFICATION", R.string.NOTIFICATIONS, notifications));
        }
        // research
        items.add(intentItem("DISCOVER", R.string.NAVMENU_DISCOVER, DiscoverActivity.getStartIntent(context, null)));
        items.add(intentItem("MARKETS", R.string.MARKETS, new Intent(context, MarketsWebAppActivity.class)));
        items.add(intentItem("EXPLORE", R.string.EXPLORE, new Intent(context, zenralio.impact.explore.ExploreWebAppActivity.class)));
        items.add(new SectionRow("CALENDAR", AndroidResources.getString(R.string.CALENDAR), 0, null, null)
                .action(() -> CalendarActivity.startCalendarActivity(context)));
        // app
        if (router.getSettingsActivity() != null) {
            items.add(intentItem("SETTINGS", R.string.shell_menu_settings, new Intent(context, router.getSettingsActivity())));
        }
        if (FeedbackHelper.isFeedbackAllowed()) {
            items.add(extraItem(context, "FEEDBACK", R.string.shell_page_config_feedback));
        }
        if (router.getAboutActivity() != null) {
            items.add(intentItem("ABOUT", R.string.shell_menu_about, new Intent(context, router.getAboutActivity())));
        }
        items.add(intentItem(NavMenuItem.Type.FRIEND_REFERRAL.name(), R.string.FRIEND_REFERRAL_TITLE,
                FriendReferralActivity.putIntentExtras(new Intent(context, TwsFriendReferralActivity.class), true,
                        R.string.FRIEND_REFERRAL_SHARE_HEADER, R.string.FRIEND_REFERRAL_SHARE_MESSAGE,
                        R.string.FRIEND_REFERRAL_SHARE_MESSAGE, false)));
        items.add(extraItem(context, "LOGOUT", R.string.shell_menu_log_out));
        return items;
    }

    /** An item whose extra selects its action in handleExtras. */
    private static SectionRow extraItem(Context context, String extra, int titleId) {
        final Intent intent = new Intent();
        intent.putExtra(extra, "true");
        return new SectionRow(extra, AndroidResources.getString(titleId), 0, null, intent);
    }

    /**
     * An item that opens its screen. The screen starts on top of the main screen ("no_collapse"):
     * a collapse first would finish the main screen, which is the root of this app's stack (the
     * app lands on it without NavMenuBlankActivity below).
     */
    private static SectionRow intentItem(String tag, int titleId, Intent intent) {
        intent.putExtra("no_collapse", "true");
        return new SectionRow(tag, AndroidResources.getString(titleId), 0, null, intent);
    }
}
