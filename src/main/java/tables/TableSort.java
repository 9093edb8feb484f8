package tables;

/**
 * Sort orders of a table's rows: as the server sends them (DEFAULT), or by the sort column up or
 * down.
 */
public final class TableSort {
    public static final int DEFAULT = 0;
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    private TableSort() {
    }
}
