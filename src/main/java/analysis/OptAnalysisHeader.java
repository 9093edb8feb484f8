package analysis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.Record;

import strings.StringUtils;

/**
 * The option analysis toolbar header: the underlying's symbol and its last price, shown in the
 * title container of the window title.
 */
public class OptAnalysisHeader {
    private final TextView m_label;

    public OptAnalysisHeader(View titleContainer) {
        TextView label = titleContainer.findViewById(zenralio.app.R.id.header_label);
        if (label == null) {
            label = new TextView(titleContainer.getContext());
            ((ViewGroup) titleContainer).addView(label);
        }
        m_label = label;
    }

    public void updateFromRecord(Record record) {
        String symbol = StringUtils.nullToEmpty(record.getCachedSymbol());
        String price = record.getPriceStringOrDefault();
        m_label.setText(StringUtils.isEmpty(price) ? symbol : symbol + " " + price);
    }
}
