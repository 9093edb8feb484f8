/*
 * Copies sixteen integer resource ids from the generated R class into constants: eight column
 * keys, each paired with a _prev variant.
 */
package ids;

import zenralio.app.R;

/**
 * Integer resource ids by name: the keys of the portfolio columns (current and previous value).
 */
public abstract class IntegerIds {
    /**
     * Each field holds only a resource id, not the integer itself; the value is read through the
     * app's Resources, for example getInteger with this id.
     */
    public static final int ask_column = R.integer.ask_column;
    /**
     * The _prev id names a separate resource, so it may hold a different value from ask_column;
     * nothing here ties the two together.
     */
    public static final int ask_column_prev = R.integer.ask_column_prev;
    public static final int ask_nbbo_column = R.integer.ask_nbbo_column;
    public static final int ask_nbbo_column_prev = R.integer.ask_nbbo_column_prev;
    public static final int ask_size_column = R.integer.ask_size_column;
    public static final int ask_size_column_prev = R.integer.ask_size_column_prev;
    public static final int market_value_column = R.integer.market_value_column;
    public static final int market_value_column_prev = R.integer.market_value_column_prev;
    public static final int position_column = R.integer.position_column;
    public static final int position_column_prev = R.integer.position_column_prev;
    public static final int realized_pnl_column = R.integer.realized_pnl_column;
    public static final int realized_pnl_column_prev = R.integer.realized_pnl_column_prev;
    public static final int time_value_pct_column = R.integer.time_value_pct_column;
    public static final int time_value_pct_column_prev = R.integer.time_value_pct_column_prev;
    public static final int total_benefits_column = R.integer.total_benefits_column;
    public static final int total_benefits_column_prev = R.integer.total_benefits_column_prev;
}
