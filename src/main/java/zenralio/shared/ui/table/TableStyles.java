package zenralio.shared.ui.table;

/** How a small table shows its rows; the defaults are the app's usual table look. */
public final class TableStyles {

    private static final TableStyles DEFAULTS = new TableStyles();

    private TableStyles() {
    }

    public static TableStyles defaults() {
        return DEFAULTS;
    }
}
