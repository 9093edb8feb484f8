package zenralio.shared.ui.component;

/**
 * An indexed list of string items with one selected position.
 */
public interface SelectionModel {
    int getCount();
    int getSelection();
    int getLastIndex();
    void setSelection( int sel);
    String getItem( int pos);
}
