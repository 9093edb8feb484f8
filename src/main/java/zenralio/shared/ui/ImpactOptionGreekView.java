package zenralio.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import app.brarovia.FieldTags;
import app.resources.AndroidResources;
import control.Record;
import marketdata.ColumnIds;
import marketdata.IntFlags;
import strings.StringUtils;
import zenralio.app.R;

/** An option's greeks (delta, gamma, theta) side by side, each under its name, from its record. */
public class ImpactOptionGreekView extends LinearLayout {

    /** The market data fields the view shows. */
    public static final List<Integer> GREEK_FIELDS = Arrays.asList(ColumnIds.DELTA, ColumnIds.GAMMA, ColumnIds.THETA);
    public static final IntFlags GREEK_FLAGS = new IntFlags(ColumnIds.DELTA, ColumnIds.GAMMA, ColumnIds.THETA);

    private static final FieldTags.TagRegistry[] TAGS = {FieldTags.DELTA, FieldTags.GAMMA, FieldTags.THETA};
    private static final int[] NAMES = {R.string.DELTA_COLUMN, R.string.GAMMA_COLUMN, R.string.THETA_COLUMN};

    private final TextView[] m_values = new TextView[TAGS.length];

    public ImpactOptionGreekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < TAGS.length; i++) {
            TextView cell = new TextView(context);
            cell.setText(AndroidResources.getString(NAMES[i]));
            m_values[i] = cell;
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Shows the record's greeks; a greek the record has no value for shows its name only. */
    public void bind(Record record) {
        for (int i = 0; i < TAGS.length; i++) {
            String value = record != null ? TAGS[i].getString(record.liveValues) : null;
            String name = AndroidResources.getString(NAMES[i]);
            m_values[i].setText(StringUtils.isEmpty(value) ? name : name + "\n" + value);
        }
    }
}
