package cells;

/** The styles a table cell can take. */
public enum CellStyles {
    /** The table's plain cell style. */
    DEFAULT
}
