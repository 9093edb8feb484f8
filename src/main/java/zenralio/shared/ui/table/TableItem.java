package zenralio.shared.ui.table;

/**
 * A row of a table list (quote rows, page rows). Tables hold their rows as TableItems.
 */
public interface TableItem {
}
