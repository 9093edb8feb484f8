package zenralio.shared.ui.table;

/**
 * Gives the least height, in pixels, of a table row; rows grow taller when their cells need it.
 */
public interface RowHeightProvider {
    int minRowHeight();
}
