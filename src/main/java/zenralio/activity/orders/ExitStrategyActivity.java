package zenralio.activity.orders;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.AttachOrderHolder;
import zenralio.shared.util.BaseUIUtil;

import app.bridge.SubscriptionManager;
import app.contracts.select.ContractSelectedParcelable;

import control.Record;

import java.util.function.Consumer;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import q7.ExitStrategyController;

import strings.StringUtils;

/**
 * The exit strategy of an order (its side in "zenralio.act.contractdetails.orderSide", its id in
 * "zenralio.act.order.orderId"; none for a position) on the contract of the intent: its
 * ExitStrategySubscription gets the bracket rules and fills the profit-taker and stop-loss prices;
 * the user may change them; OK returns them (RESULT_OK) to the order screen, which reopens order
 * entry with them.
 */
public class ExitStrategyActivity extends BaseActivity implements control.RecordListener {
    public static final String EXTRA_PROFIT_TAKER_PRICE = "zenralio.activity.exit.strategy.profit.taker.price";
    public static final String EXTRA_STOP_LOSS_PRICE = "zenralio.activity.exit.strategy.stop.loss.price";

    /** The screen's intent for the order side; throws when the app does not declare the screen. */
    public static Intent createIntent(Activity activity, char side) throws PackageManager.NameNotFoundException {
        ComponentName component = new ComponentName(activity, ExitStrategyActivity.class);
        activity.getPackageManager().getActivityInfo(component, 0);
        Intent intent = new Intent().setComponent(component);
        intent.putExtra("zenralio.act.contractdetails.orderSide", side);
        return intent;
    }

    private ExitStrategySubscription m_subscription;

    /** The screen's subscription, made for the intent's order (or position) on first use. */
    @Override
    public BaseSubscription getSubscription() {
        if (m_subscription == null) {
            m_subscription = locateSubscription(SubscriptionManager.exitStrategyKey);
            // one kept from an opening for another contract is ended: each opening follows its own contract
            if (m_subscription != null && m_subscription.getRecord() != ContractSelectedParcelable.requireFromIntent(getIntent()).record()) {
                m_subscription.destroy();
                m_subscription = null;
            }
        }
        if (m_subscription == null) {
            Intent intent = getIntent();
            Object orderId = intent.getSerializableExtra("zenralio.act.order.orderId");
            char side = intent.getCharExtra("zenralio.act.contractdetails.orderSide", 'B');
            Record record = ContractSelectedParcelable.requireFromIntent(intent).record();
            m_subscription = new ExitStrategySubscription(orderId instanceof Long ? (Long) orderId : 0L, side, record, null);
            m_subscription.handleOrderEvent(new ExitStrategyController((Consumer<Record>) null,
                    new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.MARK_PRICE)));
            m_subscription.subscribeRecordChanges();
        }
        return m_subscription;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.exit_strategy_activity);
        findViewById(R.id.exit_strategy_ok).setOnClickListener(v -> {
            Intent result = new Intent();
            putPrice(result, EXTRA_PROFIT_TAKER_PRICE, R.id.exit_strategy_profit_taker);
            putPrice(result, EXTRA_STOP_LOSS_PRICE, R.id.exit_strategy_stop_loss);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    private void putPrice(Intent result, String extra, int fieldId) {
        String text = ((EditText) findViewById(fieldId)).getText().toString().trim();
        if (StringUtils.isNotEmpty(text)) {
            result.putExtra(extra, BaseUIUtil.parseDoubleOrZero(text));
        }
    }

    /** The parent order (or position) and the brackets are known: empty fields show the brackets' prices. */
    public void onParentOrderLoaded() {
        showPrice(R.id.exit_strategy_profit_taker, m_subscription.getProfitTakerParams());
        showPrice(R.id.exit_strategy_stop_loss, m_subscription.getStopLossParams());
    }

    public void onParentOrderUpdated() {
        onParentOrderLoaded();
    }

    /** The screen shows prices only; the probabilities stay with the brackets. */
    public void onPriceProbabilityLoaded() {
    }

    public void onOrderSubmitted() {
        finish();
    }

    /** The screen has no snapshot button. */
    public void updateSnapshotButton() {
    }

    private void showPrice(int fieldId, AttachOrderHolder bracket) {
        EditText field = (EditText) findViewById(fieldId);
        String price = bracket.getOrderId();
        if (field != null && field.getText().length() == 0 && StringUtils.isNotEmpty(price)) {
            field.setText(price);
        }
    }
}
