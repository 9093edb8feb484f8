package zenralio.activity.alrafen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.alrafen.orderentry.LimitOrderEntry;
import app.bridge.SubscriptionManager;

import alrafen.OrderConfirmHelper;
import alrafen.OrderScreen;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The price ladder's modify screen: a working order's new price, with the summary "buy/sell ...
 * price from X to Y", the ladder of prices to pick from and the transmit button, which sends the
 * order again at the picked price.
 * The intent carries the order id, its side, the old and new price texts and the order rules
 * (OrderConfirmHelper reads them).
 */
public class AlraFenModifyOrderActivity extends BaseAlraFenActivity implements OrderScreen {

    private OrderConfirmHelper m_helper;
    private LimitOrderEntry m_entry;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.alrafen_modify_order);
        m_helper = new OrderConfirmHelper(this, findViewById(android.R.id.content), getIntent());
        // A recreated screen (e.g. after rotation) keeps its modification; a new one starts from
        // the order rules of its intent.
        BaseSubscription existing = savedInstanceState != null ? BaseSubscription.findByKey(SubscriptionManager.alraFenKey) : null;
        m_entry = existing instanceof LimitOrderEntry
                ? (LimitOrderEntry) existing
                : new LimitOrderEntry(new BaseSubscription.Key(SubscriptionManager.alraFenKey), m_helper.getOrderRules());
        m_entry.bind(this);
        m_helper.bind(m_entry);
    }

    @Override
    public void onDestroyGuarded() {
        if (m_entry != null) {
            m_entry.unbind(this);
        }
        super.onDestroyGuarded();
    }

    /** Sends the modification once: a second tap while it is being sent is ignored. */
    @Override
    public void doTransmit(int mode) {
        if (lockTransmit()) {
            m_helper.submitOrder();
        }
    }

    @Override
    public int statusBarColor() {
        return getWindow().getStatusBarColor();
    }

    @Override
    public View contentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = m_helper != null ? m_helper.createDialog(id) : null;
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }
}
