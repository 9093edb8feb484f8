package zenralio.activity.alrafen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alrafen.orderentry.AlraFenSettings;
import app.alrafen.orderentry.OrderEntryScreen;
import app.contracts2.SecurityType;

import alrafen.AlraFenOrderEntryLogic;
import alrafen.OrderScreenView;

import control.Record;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The price ladder's order entry: a price picked from the book opens it with the contract, the side,
 * the base price and the order rules in its intent (OrderEntryPanel reads them). It shows the
 * contract's price panel, the ladder of prices around the base price, the order settings (size,
 * stop type and offsets, in the simple or complex mode) and one button per kind of order (limit,
 * stop, with target, bracketed, with stop). A button sends its order once: a second tap while it is
 * being sent is ignored until the order was confirmed or its confirmation cancelled.
 */
public class AlraFenOrderEntryActivity extends BaseAlraFenActivity
        implements OrderScreenView, AlraFenOrderEntryLogic.SnapshotButtonListener {

    /** The order entry stays under this key while its screen is recreated (e.g. after rotation). */
    public static final BaseSubscription.SubscriptionKey KEY =
            new BaseSubscription.SubscriptionKey("zenralio.activity.alrafen.AlraFenOrderEntryActivity");

    private AlraFenSettings m_panel;
    private OrderEntryScreen m_entry;
    private boolean m_changedByUser;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        setContentView(R.layout.alrafen_order_entry);
        m_panel = new AlraFenSettings(this, getIntent());
        BaseSubscription existing = savedInstanceState != null ? BaseSubscription.findByKey(KEY) : null;
        m_entry = existing instanceof OrderEntryScreen
                ? (OrderEntryScreen) existing
                : new OrderEntryScreen(new BaseSubscription.Key(KEY), SecurityType.fromCode(m_panel.getSecType()),
                        m_panel.getConidExchange(), m_panel.getToolId(), m_panel.getOrderSide(), false,
                        m_panel.getRecord(), m_panel.getOrderRules());
        m_panel.bindSubscription(m_entry);
        m_entry.bind(this);
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);
        if (m_entry != null) {
            m_entry.onSaveState(this);
        }
    }

    @Override
    public void onDestroyGuarded() {
        if (m_entry != null) {
            m_entry.unbind(this);
        }
        if (m_panel != null) {
            m_panel.release();
        }
        super.onDestroyGuarded();
    }

    /** Sends the order of the tapped button (its tag, 100 to 104) once. */
    @Override
    public void doTransmit(int mode) {
        if (lockTransmit()) {
            m_panel.transmit(mode);
        }
    }

    /** Keeps the user's picks (size, order type, offsets) with the saved orders, if the user changed any. */
    public void storeSelectedValues() {
        if (m_changedByUser) {
            m_panel.onBeforeTransmit();
        }
    }

    @Override
    public void changedByUser(boolean mode) {
        m_changedByUser = mode;
    }

    @Override
    public void updateFromRecord(Record record) {
        m_panel.onOrderUpdated(record);
    }

    @Override
    public void updateSnapshotButton() {
        m_panel.refreshSnapshot();
    }

    @Override
    public int statusBarColor() {
        return getWindow().getStatusBarColor();
    }

    @Override
    public TextView getTitleView() {
        return (TextView) findViewById(R.id.alrafen_title);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = m_panel != null ? m_panel.onCreateDialog(id) : null;
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }
}
