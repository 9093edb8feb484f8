package rows;

/**
 * One item of a row list (RowAdapter), e.g. a details screen's row.
 */
public interface RowItem {
}
