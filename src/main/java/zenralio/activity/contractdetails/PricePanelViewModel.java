package zenralio.activity.contractdetails;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import zenralio.app.R;
import zenralio.shared.app.DelayedTaskRunner;
import zenralio.shared.ui.RecordViewBinder;

import app.contracts2.ContractInfo;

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
        final String last = record.getLastPrice();
        priceView.setText(last != null ? last : "");
        updateClosingPriceAllowed(MktDataAvailability.isPreviousAny(record.getMktDataAvailability()));
        updateSnapshotButton();
        updateVisibility(true);
    }

    @Override
    public void updateRecord(Record record, int statusCode) {
        onRecordUpdated(record);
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
        snapshotButton.setVisibility(snapshotMode ? View.VISIBLE : View.GONE);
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
}
