package zenralio.activity.contractdetails;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import zenralio.app.R;
import zenralio.shared.app.DelayedTaskRunner;
import zenralio.shared.ui.RecordViewBinder;

import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.MktDataAvailability;
import control.Record;
import control.RecordListener;

/**
 * The price panel over an order screen: the contract's last price, coloured by its market data
 * status, a place-order button and a refresh button. While the panel shows snapshot data
 * (snapshotMode), the refresh button asks for a new snapshot (snapshotTask, run through scheduler).
 * Tapping the price asks for the closing price where the contract allows it.
 */
public class PricePanelViewModel extends RecordViewBinder implements RecordListener {
    public final Activity activity;
    public final View panelRoot;
    public final ContractInfo contractInfo;
    public final TextView priceView;
    public final View placeOrderButton;
    public final View snapshotButton;
    public final DelayedTaskRunner scheduler = new DelayedTaskRunner();
    public boolean editable;
    public boolean snapshotMode;
    /** How the panel shows itself (setDisplayMode). */
    public int displayMode;
    public Record record;

    /** Asks for a new snapshot of the shown record. */
    public final Runnable snapshotTask = () -> {
        final Record r = record;
        if (r != null) {
            AppConfig.instance().requestSnapshot(r.getConidExch(), this, MktDataAvailability.SNAPSHOT);
        }
    };

    /** Asks for the record's previous close, shown as a snapshot. */
    public final View.OnClickListener closingPriceClickListener = v -> {
        final Record r = record;
        if (r != null) {
            snapshotMode = true;
            AppConfig.instance().requestSnapshot(r.getConidExch(), this, MktDataAvailability.PREVIOUS_CLOSE);
        }
    };

    public PricePanelViewModel(Activity container, View panelRoot, ContractInfo info, boolean editable) {
        super(panelRoot);
        activity = container;
        this.panelRoot = panelRoot;
        contractInfo = info;
        this.editable = editable;
        priceView = panelRoot.findViewById(R.id.price_panel_last);
        placeOrderButton = panelRoot.findViewById(R.id.price_panel_place_order);
        snapshotButton = panelRoot.findViewById(R.id.price_panel_snapshot);
        snapshotButton.setOnClickListener(v -> scheduler.schedule(0L, snapshotTask));
        setEditable(editable);
    }

    @Override
    public String getLogTag() {
        return "PricePanelViewModel";
    }

    @Override
    public List<TextView> getNeutralViews() {
        return nonNullViews();
    }

    @Override
    public List<TextView> getPositiveViews() {
        return nonNullViews();
    }

    @Override
    public List<TextView> getStateViews() {
        return nonNullViews();
    }

    public void setOnPlaceOrderListener(View.OnClickListener listener) {
        placeOrderButton.setOnClickListener(listener);
    }

    /** An editable panel offers the place-order button. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        placeOrderButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    /** Shows the record: its last price, and the refresh button while the data is a snapshot. */
    public void onRecordUpdated(Record record) {
        this.record = record;
        snapshotMode = MktDataAvailability.SNAPSHOT.matches(record.getMktDataAvailability());
        final int orientation = panelRoot.getResources().getConfiguration().orientation;
        updateLayout(record, orientation);
        updatePrices(record, orientation);
        updateVisibility(true);
    }

    /** Shows the price type label of a panel that has one (a bond's own label for bonds); the plain panel has none. */
    public void updatePriceTypeVisibility(boolean isBond) {
    }

    /** Lays the panel out for the record: the closing-price tap where allowed, the refresh button. */
    public void updateLayout(Record record, int orientation) {
        updateClosingPriceAllowed(MktDataAvailability.isPreviousAny(record.getMktDataAvailability()));
        updateSnapshotButton();
    }

    /** The record's prices and trade state. */
    public void updatePrices(Record record, int orientation) {
        updateBidAsk(record, false);
        updateTradeState(record, false);
    }

    /** The record's price; hidden where the panel shows its prices in another way. */
    public void updateBidAsk(Record record, boolean hidden) {
        final String last = record.getLastPrice();
        priceView.setText(last != null ? last : "");
        priceView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /** The place-order button of an editable panel in full display; hidden where the panel trades in another way. */
    public void updateTradeState(Record record, boolean hidden) {
        placeOrderButton.setVisibility(editable && !hidden && displayMode == 0 ? View.VISIBLE : View.GONE);
    }

    /** 0 shows the panel in full; any other mode shows its price alone (no buttons). */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        updateSnapshotButton();
        placeOrderButton.setVisibility(editable && mode == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateRecord(Record record, int statusCode) {
        onRecordUpdated(record);
        // after the subclass has read the record's price type
        updatePriceTypeVisibility(SecurityType.BOND == SecurityType.fromCode(record.getSecType()));
        super.updateRecord(record, statusCode);
    }

    @Override
    public void updateFromRecord(Record record) {
        activity.runOnUiThread(() -> updateRecord(record, zenralio.shared.util.BaseUIUtil.getRecordStatusCode(record,
                record.getConidExch(), snapshotMode)));
    }

    /** Tapping the price asks for the closing price only where allowed. */
    public void updateClosingPriceAllowed(boolean allowsClosingPrice) {
        priceView.setOnClickListener(allowsClosingPrice ? closingPriceClickListener : null);
    }

    /** Shows the parts of the panel that follow the record's state (by default all stay). */
    public void updateVisibility(boolean active) {
    }

    public void updateSnapshotButton() {
        snapshotButton.setVisibility(snapshotMode && displayMode == 0 ? View.VISIBLE : View.GONE);
    }

    public void setPanelVisible(boolean visible) {
        panelRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** What the refresh button does instead of asking for a snapshot; null gives it back its own action. */
    public void setRefreshClickListener(View.OnClickListener listener) {
        snapshotButton.setOnClickListener(listener != null ? listener : v -> scheduler.schedule(0L, snapshotTask));
    }

    /** The screen asked for a snapshot: the panel shows snapshot data from now on. */
    public void onSnapshotRequested() {
        switchToSnapshot(true);
    }

    /** Puts the panel in or out of snapshot mode; false when it was already so. */
    public boolean switchToSnapshot(boolean snapshot) {
        if (snapshotMode == snapshot) {
            return false;
        }
        snapshotMode = snapshot;
        updateSnapshotButton();
        return true;
    }

    /** The place of the underlying's price panel inside this panel, or null where it has none. */
    public View underlyingHolder() {
        return panelRoot.findViewById(R.id.under_lying_contract_sub_price_panel);
    }

    /** Shows the last record again; update also asks for a new snapshot in snapshot mode. */
    public void refresh(boolean update) {
        if (update && snapshotMode) {
            scheduler.schedule(0L, snapshotTask);
        }
        if (record != null) {
            onRecordUpdated(record);
        }
    }

    /** The exchanges row (where the bid, ask and last came from) is shown. */
    public void setExchangesVisible(boolean visible) {
        zenralio.shared.util.BaseUIUtil.setVisibleOrGone(panelRoot.findViewById(R.id.exchange), visible);
    }

    /** The exchange codes setting changed: the exchanges row follows it. */
    public void showExchangeCodes(boolean show) {
        setExchangesVisible(show);
    }

    /** What a tap on the panel's data info (the market data's availability) does; null: nothing. */
    public void setDataInfoClickListener(View.OnClickListener listener) {
        View dataInfo = panelRoot.findViewById(R.id.price_panel_data_info);
        if (dataInfo != null) {
            dataInfo.setOnClickListener(listener);
        }
    }
}
