package control;

import java.math.BigDecimal;

/**
 * Prices in steps of an increment: getFormat writes them with as many decimals as the increment
 * needs (0.25 gives two, 5 gives none, but never fewer than the base rule's).
 */
public class PriceFormatter {
    private final AppLocale m_format;
    private final double m_increment;

    public PriceFormatter(AppLocale base, double increment) {
        m_increment = increment;
        final int decimals = Math.max(0, BigDecimal.valueOf(increment).stripTrailingZeros().scale());
        m_format = new AppLocale(Math.max(decimals, base.decimals()), null);
    }

    public AppLocale getFormat() {
        return m_format;
    }

    public double getIncrement() {
        return m_increment;
    }

    /** A price as text in this format; "" for no price. */
    public String format(Double price) {
        return price == null ? "" : m_format.format(price);
    }
}
