package zenralio.activity.contractdetails.quoteinfopermission;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import control.MktDataAvailability;
import control.Record;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import strings.StringUtils;

/**
 * The bar that tells what market data a screen shows for its contract (delayed, frozen, snapshot,
 * not subscribed): hidden for streaming data. Its text is the record's market data label.
 */
public class QuoteInfoPermissionBarLogic {
    /** The plain bar. */
    public static final int DEFAULT = 0;

    private final View m_bar;
    private final TextView m_text;
    private final boolean m_snapshot;

    public QuoteInfoPermissionBarLogic(View parent, Record record, boolean snapshot, int mode) {
        m_bar = parent.findViewById(R.id.quote_info_and_permission_bar);
        m_text = parent.findViewById(R.id.quote_info_and_permission_text);
        m_snapshot = snapshot;
        update(record);
    }

    /** The record fields the bar reads. */
    public static IntFlags getFlagsFor(boolean snapshot) {
        return new IntFlags().add(ColumnIds.MARKET_DATA).add(ColumnIds.MARKET_DATA_LABEL);
    }

    public void update(Record record) {
        if (m_bar == null) {
            return;
        }
        final String availability = record != null ? record.getMktDataAvailability() : null;
        final String label = record != null ? record.getMarketDataLabel() : null;
        final boolean show = !m_snapshot && availability != null && !MktDataAvailability.isStreaming(availability)
                && StringUtils.isNotEmpty(label);
        if (m_text != null) {
            m_text.setText(label);
        }
        BaseUIUtil.setVisibleOrGone(m_bar, show);
    }
}
