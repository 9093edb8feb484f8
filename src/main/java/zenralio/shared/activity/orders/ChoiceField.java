package zenralio.shared.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * An order field whose control is a spinner of values: the spinner lists the values as the field
 * formats them, and the field's value is the selected one.
 */
public abstract class ChoiceField extends OrderField {

    private final List m_values;

    public ChoiceField(Activity activity, List values, View rootView, int controlViewId, int labelViewId,
                       OrderField.Requirement requirement) {
        super(new FieldConfig().activity(activity)
                .rootView(rootView)
                .labelId(labelViewId)
                .controlId(controlViewId)
                .requirement(requirement));
        m_values = values;
        if (getControl() instanceof Spinner) {
            ((Spinner) getControl()).setAdapter(createAdapter(activity, values));
        }
    }

    /** The values to choose from. */
    public List getValues() {
        return m_values;
    }

    /** The spinner's adapter over the values. */
    public ChoiceAdapter createAdapter(Activity activity, List values) {
        return new ChoiceAdapter(activity, android.R.layout.simple_spinner_item, android.R.id.text1, values);
    }

    /** Keeps the value and selects it in the spinner. */
    @Override
    public void setValue(Object value) {
        super.setValue(value);
        final int index = m_values != null ? m_values.indexOf(value) : -1;
        if (index >= 0 && getControl() instanceof Spinner) {
            ((Spinner) getControl()).setSelection(index);
        }
    }

    /** Lists the field's values, each shown as the field formats it. */
    public class ChoiceAdapter extends ArrayAdapter<Object> {

        private final int m_textViewId;

        public ChoiceAdapter(Context context, int resource, int textViewResourceId, List objects) {
            super(context, resource, textViewResourceId, objects);
            m_textViewId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return showItem(super.getView(position, convertView, parent), position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return showItem(super.getDropDownView(position, convertView, parent), position);
        }

        private View showItem(View row, int position) {
            final View text = row.findViewById(m_textViewId);
            if (text instanceof TextView) {
                ((TextView) text).setText(formatValue(getItem(position)));
            }
            return row;
        }
    }
}
