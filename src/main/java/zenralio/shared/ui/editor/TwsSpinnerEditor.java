package zenralio.shared.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A spinner that selects its value by the value's text and tells its listener which item the
 * user picked.
 */
public class TwsSpinnerEditor extends Spinner {

    /** Told when an item is selected. */
    public interface OnItemSelectedListener {
        void onItemSelected(TwsSpinnerEditor editor, int index);
    }

    /** Told when the user changes the selection. */
    public interface ChangeListener {
        void onChanged(TwsSpinnerEditor sender, int position);
    }

    public TwsSpinnerEditor(Context context) {
        super(context);
    }

    public TwsSpinnerEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /** Selects the first item whose text (a number's: as a double's) equals the text; other texts leave the selection. */
    public boolean setSelection(String text) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || text == null) {
            return false;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && (text.equals(item.toString()) || item instanceof Number && text.equals(Double.toString(((Number) item).doubleValue())))) {
                setSelection(i);
                return true;
            }
        }
        return false;
    }

    /** The selected item, null when none. */
    public Object getSelection() {
        return getSelectedItem();
    }

    public void setOnItemSelectedListener(final ChangeListener listener) {
        setOnItemSelectedListener(listener == null ? null : (OnItemSelectedListener) listener::onChanged);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(TwsSpinnerEditor.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
