/*
 * Chooses which quote fields to request and applies incoming records to the rows of the adapter it
 * points at. The handler requests the full column set, the adapter's requested fields, a real-time
 * status field when supported, and the contract opener filter. Its inner recordListener requests
 * the compact set plus the adapter's base fields. Both move record changes onto the UI thread.
 * There the handler updates the matching row and removes it if the record is deleted, while the
 * listener updates the first row whose contract key matches. When no adapter is attached, the
 * records list filled by refreshRecords serves as the field list.
 */
package zenralio.activity.quotes;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.Record;
import control.RecordFieldSource;

import strings.StringUtils;

import app.contracts2.ContractOpener;

import java.util.ArrayList;
import java.util.List;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import quotemodel.QuoteRow;

/**
 * Supplies the quote fields to request and applies incoming records to the adapter rows.
 */
public final class QuotesRecordHandler implements RecordFieldSource {

    public QuotesAdapter adapter;
    public RecordFieldSource recordListener;
    /**
     * Field list used when adapter is null. refreshRecords only appends to it, and nothing here
     * clears it.
     */
    public final List records = new ArrayList();

    public static final IntFlags compactColumns = new IntFlags(ColumnIds.LAST_PRICE, ColumnIds.BID_PRICE, ColumnIds.MARKET_DATA_FLAGS,
        ColumnIds.ASK_PRICE, ColumnIds.VOLUME, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.CLOSE_PRICE,
        ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.EXCHANGE, ColumnIds.TRADING_STATUS);
    public static final IntFlags fullColumns = new IntFlags(
        ColumnIds.LAST_PRICE, ColumnIds.BID_PRICE, ColumnIds.ASK_PRICE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT,
        ColumnIds.VOLUME, ColumnIds.MARKET_DATA_FLAGS,
        ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.LAST_SIZE, ColumnIds.CLOSE_PRICE, ColumnIds.OPEN_PRICE,
        ColumnIds.HIGH_PRICE, ColumnIds.LOW_PRICE,
        ColumnIds.HIGH_52_WEEK, ColumnIds.LOW_52_WEEK, ColumnIds.AVERAGE_VOLUME, ColumnIds.IMPLIED_VOLATILITY,
        ColumnIds.HISTORICAL_VOLATILITY, ColumnIds.OPEN_INTEREST,
        ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.EXCHANGE, ColumnIds.TRADING_STATUS,
        ColumnIds.DIVIDEND_YIELD, ColumnIds.PE_RATIO, ColumnIds.MARKET_CAP
    );
    
    public QuotesRecordHandler(QuotesAdapter adapter) {
        this.adapter = adapter;
        this.recordListener = new RecordFieldSource() {
            public IntFlags getFields() {
                IntFlags fields = new IntFlags(compactColumns);
                // Reads the outer adapter on every call, so a later setAdapter changes which base
                // fields are requested.
                List rows = QuotesRecordHandler.this.adapter == null? records : QuotesRecordHandler.this.adapter.getBaseRows();
                fields.addAll(rows);
                return fields;
            }

            @Override
            public void onRecordChanged(final Record record) {
                // Captures the adapter when the record arrives, so a later setAdapter does not
                // redirect this update.
                final QuotesAdapter current = QuotesRecordHandler.this.adapter;
                if (current != null) current.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Matches the record's getConidExch value against each contract key. Rows
                        // without a contract are skipped, and only the first match is updated.
                        String code = record.getConidExch();
                        for (QuoteRow row : current.rows()) {
                            ContractDetailsBuilder c = row.contract();
                            if (c != null && StringUtils.equal(code, c.key())) {
                                row.update(record, false);
                                break;
                            }
                        }
                    }
                });
            }
        };
    }

    public QuotesAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(QuotesAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void refreshRecords() {
        // Does nothing when no adapter is attached.
        if(adapter != null) records.addAll(adapter.requestedFields());
    }

    public RecordFieldSource getRecordListener() {
        return recordListener;
    }

    @Override
    public IntFlags getFields() {
        IntFlags fields = new IntFlags(fullColumns);
        List records2 = adapter == null? records : adapter.requestedFields();
        fields.addAll(records2);
        if(AppConfig.getInstance().capabilities().supportsRealTimeStatus()) {
            fields.add(ColumnIds.REAL_TIME_STATUS);
        }
        // Merges in the fields that ContractOpener.buildFilter returns.
        fields.merge(ContractOpener.buildFilter());
        return fields;
    }

    @Override
    public void onRecordChanged(final Record record) {
        final QuotesAdapter current = adapter;
        if(current != null) current.runOnUi(new Runnable() {
                @Override
                public void run() {
                     // A record with no matching row is dropped. A deleted record still updates
                     // its row before the row is removed.
                     QuoteRow row = current.findRow(record);
                     if (row != null) {
                         row.update(record, true);
                         if(record.isDeleted()) current.removeRow(row); else current.updateRow(row);
                         current.notifyLifecycle();
                     }
                }
        });
    }

}
