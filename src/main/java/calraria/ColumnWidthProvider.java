package calraria;

import java.util.List;

/**
 * Column geometry of a table. The frozen (pinned) columns come first and stay in place while the
 * others scroll horizontally under them.
 */
public interface ColumnWidthProvider {
    /** Number of items (columns) of a row. */
    int itemCount();

    /** Number of frozen columns, laid out without the horizontal offset. */
    int columnCount();

    int columnWidth(int index);

    /** Full width of the table content: the sum of all column widths. */
    int maxColumnWidth();

    /** Number of all columns. */
    int getColumnCount();

    int getFrozenColumnCount();

    List<Integer> getColumnWidths();
}
