package zenralio.shared.columnchooser;

/**
 * The screen where the user picks the columns of a table; column titles are given for it
 * (app.android.ColumnTitleProvider).
 */
public interface ColumnChooser {
}
