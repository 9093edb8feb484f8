/*
 * Stores the selected index for SelectionModel subclasses, starting at 0 and set without any range
 * check.
 */
package zenralio.shared.ui.component;

public abstract class AbstractSelectionModel implements SelectionModel {
    public int selection = 0;

    @Override
    public int getSelection() {
        return selection;
    }

    @Override
    public void setSelection( int sel) {
        selection = sel;
    }
}
