package zenralio.activity.contractdetails2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import control.Record;

import zenralio.activity.contractdetails.BondDataField;

/** One bond data item in a container view: a text view that shows the field's value from the record. */
public class BondDataWrapper {
    /** What the wrapper shows of its field. */
    public enum DataType {
        /** The field's value alone. */
        VALUE_TYPE
    }

    private final BondDataField m_field;
    private final TextView m_valueView;

    public BondDataWrapper(Activity activity, View container, BondDataField field, DataType type) {
        m_field = field;
        m_valueView = new TextView(activity);
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).addView(m_valueView);
        }
    }

    /** Shows the field's value from the record (empty while the record has none). */
    public void update(Record record) {
        final String value = m_field.valueOf(record);
        m_valueView.setText(value != null ? value : "");
    }
}
