package zenralio.shared.ui.table;

/**
 * The option greeks that a table shows in columns of their own.
 */
public class GreekColumn {
    public enum GreekColumnType {
        DELTA, GAMMA, THETA, VEGA, IMPLIED_VOLATILITY
    }
}
