package zenralio.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import control.Record;

import strings.StringUtils;

/**
 * The option ticket's dividend line: the contract's market data note (e.g. an upcoming dividend),
 * hidden while there is none.
 */
public class ImpactOptionDetailDividendView extends LinearLayout {
    private final TextView m_text;

    public ImpactOptionDetailDividendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_text = new TextView(context);
        addView(m_text);
        setVisibility(GONE);
    }

    public void bind(Record record) {
        final String note = record != null ? record.getMarketDataNote() : null;
        m_text.setText(note);
        setVisibility(StringUtils.isNotEmpty(note) ? VISIBLE : GONE);
    }
}
