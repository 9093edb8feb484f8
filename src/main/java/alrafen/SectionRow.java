package alrafen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.ui.component.CenterScrollView;

import control.AppLocale;
import control.ParsedPrice;

/**
 * The price ladder of the book trader screens: ROW_COUNT price rows in the screen's price list
 * (R.id.price_list), one increment apart, highest on top and centred on the working price. The
 * original price's row is marked; tapping a row picks its price and tells the listener its text.
 */
public class SectionRow {

    /** The number of price rows in the ladder (the working price in the middle one). */
    public static final int ROW_COUNT = 11;

    /** Told the picked price as text. */
    public interface ValueListener {
        void onValueChanged(CharSequence s);
    }

    private final AppLocale m_locale;
    private final LinearLayout m_rows;
    private final int m_markColor;
    private TextView m_selected;
    private double m_value;
    private ValueListener m_listener;

    public SectionRow(Activity activity, LayoutInflater inflater, AppLocale locale, String originalPrice,
                      String price, double step, int markColor) {
        this(activity.findViewById(android.R.id.content), inflater, locale, originalPrice, price, step, markColor);
    }

    /**
     * Fills the price list found under root with rows around price (a price text of locale); the
     * row of originalPrice is marked with markColor.
     */
    public SectionRow(View root, LayoutInflater inflater, AppLocale locale, String originalPrice,
                      String price, double step, int markColor) {
        m_locale = locale;
        m_markColor = markColor;
        CenterScrollView list = root.findViewById(R.id.price_list);
        list.removeAllViews();
        m_rows = new LinearLayout(list.getContext());
        m_rows.setOrientation(LinearLayout.VERTICAL);
        list.addView(m_rows);
        m_value = toValue(price);
        double original = toValue(originalPrice);
        int middle = ROW_COUNT / 2;
        for (int i = 0; i < ROW_COUNT; i++) {
            double rowPrice = m_value + (middle - i) * step;
            TextView row = (TextView) inflater.inflate(R.layout.alrafen_price_row, m_rows, false);
            row.setText(locale.format(rowPrice));
            if (locale.format(rowPrice).equals(locale.format(original))) {
                row.setBackgroundColor(markColor);
                row.setTextColor(android.graphics.Color.WHITE);  // the mark is a dark (status bar) colour
            }
            row.setOnClickListener(this::select);
            m_rows.addView(row);
            if (i == middle) {
                m_selected = row;
                row.setSelected(true);
            }
        }
        list.setCenterRow(middle);
    }

    public void setListener(ValueListener listener) {
        m_listener = listener;
    }

    /** The picked price. */
    public double getValue() {
        return m_value;
    }

    private void select(View view) {
        if (m_selected != null) {
            m_selected.setSelected(false);
        }
        m_selected = (TextView) view;
        m_selected.setSelected(true);
        m_value = toValue(m_selected.getText().toString());
        ValueListener listener = m_listener;
        if (listener != null) {
            listener.onValueChanged(m_selected.getText());
        }
    }

    private double toValue(String text) {
        ParsedPrice p = m_locale.parse(text);
        return p != null ? p.asDouble() : 0.0;
    }
}
