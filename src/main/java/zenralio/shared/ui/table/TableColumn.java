package zenralio.shared.ui.table;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.sorting.SortMode;
import rows.EditableRow;

/**
 * One column of a table: its key, its width (in sp), the gravity of its text, the id of the view
 * slot its cell takes in the row layout, its header labels, the layouts of its cell and header,
 * and how it sorts. A column creates the view holder that binds a row into its cell.
 */
public class TableColumn {

    private static final Integer[] NO_SORT_FIELDS = new Integer[0];

    private final String m_columnId;
    private final int m_width;
    private final int m_gravity;
    private final int m_cellViewId;
    private final String[] m_labels;
    private int m_cellLayout;
    private int m_headerLayout;
    private SortMode m_sortMode = SortMode.TEXT;
    private int m_textFieldId;
    private cells.CellStyles m_cellStyle = cells.CellStyles.DEFAULT;

    public TableColumn(String columnId, int width, int gravity, int cellViewId, String[] labels) {
        m_columnId = columnId;
        m_width = width;
        m_gravity = gravity;
        m_cellViewId = cellViewId;
        m_labels = labels != null ? labels : new String[0];
    }

    /** A start-aligned column. */
    public TableColumn(String columnId, int width, int cellViewId, String[] labels) {
        this(columnId, width, Gravity.START, cellViewId, labels);
    }

    /** A start-aligned column keyed by a number. */
    public TableColumn(int columnKey, int width, int cellViewId, String[] labels) {
        this(String.valueOf(columnKey), width, Gravity.START, cellViewId, labels);
    }

    /** @return the key of the column in its table. */
    public String getColumnId() {
        return m_columnId;
    }

    /** @return the key of the column (as its id). */
    public String key() {
        return getColumnId();
    }

    /** @return the key a sort by this column is saved under. */
    public String sortKey() {
        return getColumnId();
    }

    /** @return the name shown for the column (its first header label). */
    public String getColumnName() {
        return label();
    }

    /** @return the first header label, never null. */
    public String label() {
        return m_labels.length > 0 && m_labels[0] != null ? m_labels[0] : "";
    }

    public String[] labels() {
        return m_labels;
    }

    public int gravity() {
        return m_gravity;
    }

    public int getGravity() {
        return m_gravity;
    }

    public int getAlign() {
        return m_gravity;
    }

    /** @return the id of the view in the row layout that this column's cell fills. */
    public int getCellViewId() {
        return m_cellViewId;
    }

    /** @return the width of the column in sp. */
    public int getSpWidth() {
        return m_width;
    }

    public int getWidth() {
        return m_width;
    }

    /** @return the width of the cell content in pixels. */
    public int contentWidth() {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_width,
                Resources.getSystem().getDisplayMetrics()));
    }

    public void cellLayout(int layoutId) {
        m_cellLayout = layoutId;
    }

    /** @return the layout of a cell, 0 when the row layout holds the cell already. */
    public int cellLayout() {
        return m_cellLayout;
    }

    public void headerLayout(int layoutId) {
        m_headerLayout = layoutId;
    }

    public int headerLayout() {
        return m_headerLayout;
    }

    public void sortMode(SortMode sortMode) {
        m_sortMode = sortMode;
    }

    public SortMode sortMode() {
        return m_sortMode;
    }

    /** @return the record fields that the column sorts on, first field first. */
    public Integer[] getSortFields() {
        return NO_SORT_FIELDS;
    }

    /** @return the value the column sorts the row by; null when it has none. */
    public Object getValue(EditableRow row) {
        return null;
    }

    /** Shows the column's header label in the header cell. */
    public void bindText(TextView textView) {
        if (textView != null) {
            textView.setText(label());
            textView.setGravity(gravity());
        }
    }

    /** Sets the layout of a cell (same as cellLayout(int)). */
    public void setCellLayout(int layoutId) {
        cellLayout(layoutId);
    }

    /** Sets the layout of a cell (same as cellLayout(int)). */
    public void setLayoutId(int layoutId) {
        cellLayout(layoutId);
    }

    /** Sets the id of the text view inside the cell layout that shows the cell's text. */
    public void setTextFieldId(int textFieldId) {
        m_textFieldId = textFieldId;
    }

    /** @return the id of the text view inside the cell layout, 0 when the cell is the text view. */
    public int getTextFieldId() {
        return m_textFieldId;
    }

    public void setCellStyle(cells.CellStyles cellStyle) {
        m_cellStyle = cellStyle;
    }

    public cells.CellStyles getCellStyle() {
        return m_cellStyle;
    }

    /** @return the column itself, typed as a plain column. */
    public static TableColumn of(TableColumn column) {
        return column;
    }

    /** @return the record fields that the column's cells show; none by default. */
    public Integer[] getRelatedFieldIds() {
        return NO_SORT_FIELDS;
    }

    /** @return the record fields that the column's cells show (the fields a table asks for); none by default. */
    public Integer[] getFieldIds() {
        return getRelatedFieldIds();
    }

    /** @return the full name of the column (where the header shows a short one); the column name by default. */
    public String getLongName() {
        return getColumnName();
    }

    /** Finishes a new column: a column that sorts on record fields sorts their values as numbers. */
    public static void initColumn(TableColumn column) {
        if (column.getSortFields().length > 0) {
            column.sortMode(SortMode.NUMERIC);
        }
    }

    /** @return the holder of a cell made from the column's cell layout. */
    public TableViewHolder createHolder(View cellLayoutView) {
        return createViewHolder(cellLayoutView);
    }

    /** @return the holder that binds rows into the cell view. */
    public TableViewHolder createViewHolder(View cellView) {
        return new TableViewHolder(cellView);
    }
}
