package zenralio.shared.activity.orders;

/**
 * Where an order field's editor sits in a layout.
 */
public final class OrderLayout {

    private OrderLayout() {
    }

    /**
     * A field's position; as the editor's owner it takes no action on a value change (the value is
     * read when the user confirms).
     */
    public enum FieldPosition implements OrderEntryEvents.Listener {
        DEFAULT;

        @Override
        public void onValueChanged(Object field, Object value) {
        }
    }
}
