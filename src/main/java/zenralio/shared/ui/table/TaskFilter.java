package zenralio.shared.ui.table;

/**
 * Decides whether an item stays in a filtered list (BaseUIUtil.filterList).
 */
public interface TaskFilter<T> {
    boolean accept(T item);
}
