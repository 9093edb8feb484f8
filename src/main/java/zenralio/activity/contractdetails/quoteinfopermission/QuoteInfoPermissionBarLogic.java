package zenralio.activity.contractdetails.quoteinfopermission;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;

import control.MktDataAvailability;
import control.Record;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import strings.StringUtils;

/**
 * The bar that tells what market data a screen shows for its contract (delayed, frozen, snapshot,
 * not subscribed): hidden for streaming data. Its text is the record's market data label; a tap
 * opens the contract's quote-info and permission sheet.
 */
public class QuoteInfoPermissionBarLogic {
    /** The plain bar. */
    public static final int DEFAULT = 0;

    private final View m_bar;
    private final TextView m_text;
    private final boolean m_snapshot;
    private Record m_record;

    public QuoteInfoPermissionBarLogic(View parent, Record record, boolean snapshot, int mode) {
        m_bar = parent.findViewById(R.id.quote_info_and_permission_bar);
        m_text = parent.findViewById(R.id.quote_info_and_permission_text);
        m_snapshot = snapshot;
        update(record);
        if (m_bar != null) {
            m_bar.setOnClickListener(v -> openSheet());
        }
    }

    private void openSheet() {
        final Activity activity = BaseUIUtil.findActivity(m_bar.getContext());
        if (m_record != null && activity instanceof FragmentActivity) {
            QuoteInfoPermissionBottomSheetDialogFragment.newInstance(m_record.getConidExch())
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), QuoteInfoPermissionBottomSheetDialogFragment.TAG);
        }
    }

    /** The record fields the bar reads. */
    public static IntFlags getFlagsFor(boolean snapshot) {
        return new IntFlags().add(ColumnIds.MARKET_DATA).add(ColumnIds.MARKET_DATA_LABEL);
    }

    public void update(Record record) {
        m_record = record;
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
