package app.summary;

/** A column of a summary table: it shows its value of each row. */
public abstract class SummaryColumn {

    /** Shows the row's value in the row's cell of this column (also when unchanged, if forced). */
    public abstract void updateCell(int rowNumber, SummaryRow row, boolean forceUpdate);
}
