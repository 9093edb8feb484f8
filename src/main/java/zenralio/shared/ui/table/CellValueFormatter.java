package zenralio.shared.ui.table;

import android.widget.TextView;

/**
 * Puts a cell's formatted value into its text view.
 */
public final class CellValueFormatter {

    private CellValueFormatter() {
    }

    /**
     * The decimal digits a price shows: the contract's default when it has one, else the digits of
     * the price itself (at least 2; none for no price).
     */
    public static int pipsFor(Double price, Integer defaultPips) {
        if (defaultPips != null) {
            return defaultPips;
        }
        if (price == null) {
            return 0;
        }
        String plain = java.math.BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
        int dot = plain.indexOf('.');
        return Math.max(2, dot < 0 ? 0 : plain.length() - dot - 1);
    }

    /** The pips (decimals) a price given as text shows with: see pipsFor. */
    public static int format(String price, Integer defaultPips) {
        Double value = zenralio.shared.util.BaseUIUtil.parseDouble(price);
        return pipsFor(value, defaultPips);
    }

    /** Shows the value of the row (given by its source) in the view; null shows an empty cell. */
    public static void format(Object source, TextView view, String value) {
        setCellText(source, view, value);
    }

    /** Shows the text of the row's cell; null shows an empty cell. */
    public static void setCellText(Object row, TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    /**
     * Shows the price tick direction (up > 0, down < 0, none 0) as a mark at the end of the cell,
     * shifted by the offset in pixels.
     */
    public static void setTickIndicator(TextView view, int tickDirection, int offset) {
        if (view == null) {
            return;
        }
        final CharSequence text = view.getText();
        final String plain = text == null ? "" : text.toString().replaceAll("[\u25B2\u25BC]$", "").trim();
        final String mark = tickDirection > 0 ? "\u25B2" : tickDirection < 0 ? "\u25BC" : "";
        view.setText(mark.isEmpty() ? plain : plain + " " + mark);
        view.setCompoundDrawablePadding(offset);
    }
}
