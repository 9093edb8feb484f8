package zenralio.shared.ui.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import control.AppLocale;

/**
 * The price offsets a price editor offers: multiples of the smallest step the format writes (0.01
 * for two decimals), from one step up to QuantityAdapter.MAX_STEPS steps, shown in that format
 * (the display rule is the contract's own, which the format refines).
 */
public class PriceAdapter extends ArrayAdapter<Double> {
    private final AppLocale m_format;

    public PriceAdapter(Context context, AppLocale display, AppLocale format) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_format = format;
        final double step = Math.pow(10, -Math.max(0, format.decimals()));
        for (int i = 1; i <= QuantityAdapter.MAX_STEPS; i++) {
            add(Double.valueOf(format.format(i * step)));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return formatted(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return formatted(super.getDropDownView(position, convertView, parent), position);
    }

    private View formatted(View view, int position) {
        if (view instanceof TextView) {
            ((TextView) view).setText(m_format.format(getItem(position)));
        }
        return view;
    }
}
