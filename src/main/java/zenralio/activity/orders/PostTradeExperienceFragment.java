/*
 * Drives the post-trade page from a PostTradeSubscription, which is built from the fragment's
 * arguments before the view exists. Once the view is made, the buttons and the auto refresh switch
 * are wired to the subscription, and its summary is observed to list the group's orders. Order
 * status and failure answers can arrive off the UI thread, so they are posted to it before the
 * views change. Cancel runs through ManualCancelTimeHandler with this fragment as its callback,
 * and the subscription does the actual cancel.
 */
package zenralio.activity.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;

import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;

import kotlin.Pair;

import orders.OrderCancelCallback;
import orders.OrderPreview;

import zenralio.activity.orders.posttrade.OrderSummary;
import zenralio.activity.orders.posttrade.PostTradeSummary;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.ManualCancelTimeHandler;
import zenralio.shared.activity.orders.OrderRequestCallback;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * The classic post-trade page (its subscription is PostTradeSubscription): the order's status with
 * its icon, the contract and its last price (and its underlying's), the summaries of the orders of
 * its one-cancels-another group, the auto refresh switch, and Modify, Cancel, Trades and Done.
 */
public class PostTradeExperienceFragment extends BasePostTradeExperienceFragment<PostTradeSubscription>
        implements OrderRequestCallback {

    private TextView m_statusText;
    private TextView m_contractText;
    private TextView m_underlyingText;
    private LinearLayout m_ordersList;
    private View m_cancelButton;

    @Override
    public PostTradeSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        // requireArguments throws when the fragment has no arguments. The whole bundle, which
        // PostTradeExperienceActivity fills from its intent's extras, goes to the subscription.
        return new PostTradeSubscription(subscriptionKey, requireArguments());
    }

    @Override
    public void preOnCreateGuarded(Bundle savedInstanceState) {
        // The subscription is obtained before any view, and onViewCreatedGuarded then reads
        // getSubscription without a null check.
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_trade_experience, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // These fields stay null until this point, so the update methods below check them before
        // drawing.
        m_statusText = view.findViewById(R.id.post_trade_status_text);
        m_contractText = view.findViewById(R.id.post_trade_contract_text);
        m_underlyingText = view.findViewById(R.id.post_trade_underlying_text);
        m_ordersList = view.findViewById(R.id.post_trade_orders);
        m_cancelButton = view.findViewById(R.id.post_trade_cancel_button);
        final PostTradeSubscription subscription = getSubscription();

        CompoundButton autoRefresh = view.findViewById(R.id.post_trade_auto_refresh);
        // The switch starts from the subscription's stored state, so a re-created view matches it.
        autoRefresh.setChecked(subscription.getAutoRefresh());
        // Turning the switch on stores the flag and starts the updater. Turning it off only stores
        // the flag.
        autoRefresh.setOnCheckedChangeListener((button, on) -> {
            subscription.setAutoRefresh(on);
            if (on) {
                subscription.startUpdater();
            }
        });
        view.findViewById(R.id.post_trade_modify_button).setOnClickListener(v -> {
            startActivity(createModifyOrderIntent());
            // The post-trade screen is closed after the modify ticket opens, so going back does
            // not return to it.
            requireActivity().finish();
        });
        // The handler takes this fragment as its callback and the configured account.
        m_cancelButton.setOnClickListener(v -> new ManualCancelTimeHandler(this).start(AppConfig.instance().getAccount()));
        view.findViewById(R.id.post_trade_trades_button).setOnClickListener(v -> startActivity(createViewTradesIntent()));
        view.findViewById(R.id.post_trade_done_button).setOnClickListener(v -> requireActivity().finish());

        // Passing the view's lifecycle owner ties the observation to this view rather than to the
        // whole fragment.
        subscription.observeSummary(getViewLifecycleOwner(), this::showSummary);
        if (subscription.getAutoRefresh()) {
            subscription.startUpdater();
        }
        // The current status is shown at once instead of waiting for the next order update.
        updateMainOrderFromOrderData();
    }

    /** The order's data changed (an answer of the server's connection): its status is shown with the matching icon. */
    @Override
    public void updateMainOrderFromOrderData() {
        BaseTwsPlatform.runOnUiThread(this::showMainOrderStatus);
    }

    private void showMainOrderStatus() {
        final PostTradeSubscription subscription = getSubscription();
        final OrderPreview order = subscription != null ? subscription.getOrderEntryData() : null;
        final String status = order != null ? order.getStatus() : null;
        // With no status yet, the text, the cancel button and the icon keep their previous state.
        // m_cancelButton is set in the same step as m_statusText, so this check covers it too.
        if (status == null || m_statusText == null) {
            return;
        }
        m_statusText.setText(status);
        m_cancelButton.setVisibility(cancelIsAllowed() ? View.VISIBLE : View.GONE);
        // The tests are tried in order. A status that orderFilled accepts shows FILLED even if
        // doneOrCancelled would also accept it, and anything no test matches shows SUBMITTED.
        updateOrderStatusIcon(OrderStatus.orderFilled(status) ? OrderIconStatus.FILLED
                : OrderStatus.isFailed(status) ? OrderIconStatus.FAILED
                : OrderStatus.doneOrCancelled(status) ? OrderIconStatus.CANCELLED
                : OrderIconStatus.SUBMITTED);
    }

    @Override
    public void orderRequestFailed(String error) {
        BaseTwsPlatform.runOnUiThread(() -> onOrderStatusRequestFailed(error));
    }

    /** The order's status (or its group's) could not be had. */
    public void onOrderStatusRequestFailed(String reason) {
        if (m_statusText != null) {
            // The reason is not shown; a fixed failure text replaces the status.
            m_statusText.setText(R.string.post_trade_status_failed);
        }
        updateOrderStatusIcon(OrderIconStatus.FAILED);
    }

    /** The order's contract: its description and last price. */
    @Override
    public void updateFromRecord(Record record) {
        super.updateFromRecord(record);
        if (m_contractText != null) {
            m_contractText.setText(priceLine(record.getDisplaySymbol(), record.getLastPrice()));
        }
    }

    public void updateFromUnderlyingRecord(Record record, MktDataChangesSet changes) {
        if (m_underlyingText != null) {
            // The underlying line appears with the first underlying update and is not hidden again
            // here.
            m_underlyingText.setVisibility(View.VISIBLE);
            m_underlyingText.setText(priceLine(record.getDisplaySymbol(), record.getLastPrice()));
        }
    }

    /** A leg of a combination changed: the contract line is shown again. */
    public void updateFromLegRecord(Record record, MktDataChangesSet changes) {
        final PostTradeSubscription subscription = getSubscription();
        if (subscription != null) {
            // A leg change redraws the line from the subscription's main record, not from the
            // leg's.
            updateFromRecord(subscription.getRecord());
        }
    }

    private static String priceLine(String name, String price) {
        // For example, "AAPL" with price "150.2" gives "AAPL  150.2", and a null price gives just
        // "AAPL". String.valueOf turns a null name into "null".
        return price == null ? String.valueOf(name) : name + "  " + price;
    }

    /** Each order of the group: its status and description, then its label/value rows. */
    private void showSummary(PostTradeSummary summary) {
        if (m_ordersList == null) {
            return;
        }
        // The list is rebuilt from scratch on each summary, so orders no longer in the group
        // disappear.
        m_ordersList.removeAllViews();
        for (OrderSummary order : summary.getOrders()) {
            // For example, a description "Buy 10 AAPL" with status "Filled" and one row ("Price",
            // "150") reads "Buy 10 AAPL  Filled" and then "Price: 150" on a new line.
            StringBuilder text = new StringBuilder(order.getDescription()).append("  ").append(order.getStatus());
            for (Pair<String, String> row : order.getData()) {
                text.append('\n').append(row.getFirst()).append(": ").append(row.getSecond());
            }
            TextView line = new TextView(requireContext());
            line.setText(text);
            m_ordersList.addView(line);
        }
    }

    @Override
    public FragmentActivity activity() {
        return requireActivity();
    }

    @Override
    public void cancelStarted() {
        // The loading icon stays until a status answer or a failure replaces it.
        updateOrderStatusIcon(OrderIconStatus.LOADING);
    }

    @Override
    public boolean cancelIsAllowed() {
        final PostTradeSubscription subscription = getSubscription();
        // Without a subscription, cancel is refused and showMainOrderStatus hides the button.
        return subscription != null && subscription.isCancellable();
    }

    @Override
    public OrderCancelCallback cancelOrderProcessor() {
        return getSubscription();
    }

    @Override
    public void displayCESIfNeeded() {
        final PostTradeSubscription subscription = getSubscription();
        if (subscription != null) {
            // This only redraws the contract line from the subscription's record.
            updateFromRecord(subscription.getRecord());
        }
    }
}
