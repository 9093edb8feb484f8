package zenralio.shared.ui.editor;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The quantities a quantity editor offers: multiples of the step, from the step (or 0 when zero
 * is allowed) up to MAX_STEPS steps.
 */
public class QuantityAdapter extends ArrayAdapter<Integer> {
    public static final int MAX_STEPS = 100;

    public QuantityAdapter(Context context, boolean positiveOnly, int step) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int increment = Math.max(1, step);
        for (int i = positiveOnly ? 1 : 0; i <= MAX_STEPS; i++) {
            add(i * increment);
        }
    }
}
