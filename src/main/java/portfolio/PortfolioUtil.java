package portfolio;

import java.math.BigDecimal;
import java.util.Currency;

/** Questions about a contract's place in the portfolio. */
public final class PortfolioUtil {
    private PortfolioUtil() {
    }

    /** Something that carries portfolio data (a record). */
    public interface PortfolioMember {
        PortfolioHolder getPortfolioHolder();
    }

    /** Whether a number given as text (with grouping or a sign) is present and not zero. */
    public static boolean isNotZero(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0.0;
        }
        String text = String.valueOf(value).replace(",", "").replace("+", "").trim();
        if (text.length() == 0) {
            return false;
        }
        try {
            return new BigDecimal(text).signum() != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidPosition(Object position) {
        return isNotZero(position);
    }

    public static boolean isKnownCurrency(String code) {
        if (code == null || code.trim().length() != 3) {
            return false;
        }
        try {
            Currency.getInstance(code.trim().toUpperCase(java.util.Locale.US));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static PartitionTotals totals(PortfolioMember member) {
        PortfolioHolder holder = member == null ? null : member.getPortfolioHolder();
        return holder == null ? null : holder.getPartitionTotals();
    }

    /** The member holds a position. */
    public static boolean isMember(PortfolioMember member) {
        PartitionTotals t = totals(member);
        return t != null && isNotZero(t.position());
    }

    /** The member holds an open (non-zero) position. */
    public static boolean isOpen(PortfolioMember member) {
        return isMember(member);
    }

    /** Portfolio data arrived for the member. */
    public static boolean hasContext(PortfolioMember member) {
        PortfolioHolder holder = member == null ? null : member.getPortfolioHolder();
        return holder != null && holder.getRaw() != null;
    }

    public static boolean canExercise(Object member) {
        return member instanceof PortfolioMember && isOpen((PortfolioMember) member);
    }

    /** A portfolio position (the option exercise list's) can be exercised while it is held. */
    public static boolean canExercise(PortfolioPosition position) {
        return position != null && isNotZero(position.quantity());
    }

    public static boolean canExerciseRoll(Object member) {
        return canExercise(member);
    }

    public static boolean canSetExitStrategy(Object member) {
        return member instanceof PortfolioMember && isOpen((PortfolioMember) member);
    }

    public static boolean canExchangePosition(Object member) {
        return member instanceof PortfolioMember && isOpen((PortfolioMember) member);
    }

    /** The position of the contract (same conid) held in the session's portfolio of the type, or null. */
    public static PortfolioPosition findPosition(app.contracts.select.ContractSelectedParcelable contract, zalbevio.ZalbeVioType type) {
        zalbevio.ZalbeVio portfolio = control.AppConfig.instance().portfolio(type);
        if (contract == null || portfolio.m_storage == null) {
            return null;
        }
        int conid = contract.getQuote().getConid();
        for (Object entry : portfolio.getPositions()) {
            PortfolioPosition position = ((zalbevio.PositionEntry) entry).getPosition();
            if (position != null && position.getConid() == conid) {
                return position;
            }
        }
        return null;
    }
}
