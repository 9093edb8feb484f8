package zenralio.shared.activity.orders;

/**
 * One field of an order ticket's data holder (quantity, price, type, ...): whether the user
 * changed it, and a way to show its value again.
 */
public interface OrderEntryItem {

    /** True once the user changed the field (it then keeps its value over defaults). */
    boolean isDirty();

    void setDirty(boolean dirty);

    /** Shows the field's value again. */
    void refresh();
}
