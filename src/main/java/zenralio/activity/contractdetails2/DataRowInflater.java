package zenralio.activity.contractdetails2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.connection.fix.FixUtils;

import control.Record;
import utils.MessageBuilder;
import zenralio.app.R;

/**
 * Shows the label and value pairs that a record carries (its ASX data, "label=value" pairs) as
 * rows: one row layout (with a "label" and a "value" text) per pair, in their order.
 */
public final class DataRowInflater {

    private DataRowInflater() {
    }

    public static void inflateRows(LayoutInflater inflater, ViewGroup container, int rowLayout, Record record) {
        container.removeAllViews();
        String data = record.asxData();
        if (data == null) {
            return;
        }
        for (String entry : MessageBuilder.text2list(data, FixUtils.PAIR_SEPARATOR)) {
            List<String> pair = MessageBuilder.text2list(entry, FixUtils.KEY_VALUE_SEPARATOR);
            if (pair.isEmpty()) {
                continue;
            }
            View row = inflater.inflate(rowLayout, container, false);
            ((TextView) row.findViewById(R.id.label)).setText(pair.get(0));
            ((TextView) row.findViewById(R.id.value)).setText(pair.size() > 1 ? pair.get(1) : "");
            container.addView(row);
        }
    }
}
