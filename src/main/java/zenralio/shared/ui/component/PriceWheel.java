/*
 * Numeric wheel for prices that opens its column scrolled around the selected item and reports the
 * outcome through a DialogCallback. Its wheel is one row view labelled with the formatted current
 * value; a tap parses the tapped text into the value and confirms, or dismisses when no text view
 * is found. setCallback must be called before any tap reaches onTextClicked or onTextEntered.
 */
package zenralio.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.shared.activity.dalvarel.PriceWheelTextViewContainer;

import utils.NumberUtils;

import app.dalvarel.DefaultWheelDialog;

public class PriceWheel extends NumericWheel {

    public DefaultWheelDialog.DialogCallback callback;

    public PriceWheel(ViewGroup parent) {
        super(parent);
    }

    // Scrolls the column so that the selected item sits in the middle of the visible window
    public TemperatureRange[] centerColumn( int precision,
                                            TemperatureRange[] columns) {
        // Example: precision 5 and selected index 12 give start 10, which clamping against 14
        // items lowers to 9.
        int cols = precision / 2;
        TemperatureRange col = columns[0];
        int index = col.getSelectedIndex() - cols;
        if (index >= 0) {
            int maxIndex = col.getItemCount() - precision;
            int i = NumberUtils.clamp(index, 0, maxIndex);
            col.setStartIndex(i);
        } else {
            // A negative start is reset to 0 only when the column's min is positive; otherwise the
            // start index is left as it was.
            if (col.getMinValue() > 0) {
                col.setStartIndex(0);
            }
        }
        return columns;
    }

    public WheelView createRowView(View.OnClickListener listener, String text) {
        return new SelectableWheelView(getRoot(), listener, text);
    }

    public void setCallback(DefaultWheelDialog.DialogCallback callback) {
        this.callback = callback;
    }

    public void onTextClicked(View v) {
        TextView tv;
        // The container type is tested first so its inner text view is read instead of the tapped
        // view.
        if (v instanceof PriceWheelTextViewContainer) {
            tv = ((PriceWheelTextViewContainer) v).getTextView();
        } else if (v instanceof TextView) {
            tv = (TextView) v;
        } else {
            tv = null;
        }
        if (tv != null) {
            onTextEntered(tv.getText().toString());
        } else {
            callback.onDismissed();
        }
    }

    public void onTextEntered(String text) {
        // Unparseable text keeps the current value, and the callback confirms either way.
        this.setValue2(parseValue(text, this.getValue2()));
        callback.onConfirmed();
    }

    @Override
    public WheelView createWheel() {
        return createRowView( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextClicked(v);
            }
        }, getColumns()[0].formatValue(this.getValue2()));
    }

    @Override
    public TemperatureRange[] buildColumns(PriceScale original) {
        // Centering runs on the finite-limited column built by the parent class.
        TemperatureRange[] columns = super.buildColumns(original);
        int precision = original.getPrecision();
        return centerColumn(precision, columns);
    }
}
