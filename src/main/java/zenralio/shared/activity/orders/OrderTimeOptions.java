package zenralio.shared.activity.orders;

/**
 * The choices of an order time field.
 */
public class OrderTimeOptions {

    /**
     * Which times the field offers. A type is also the field's listener: with DEFAULT the screen
     * reads the field's time when it sends the order, so a change needs no report.
     */
    public enum Type implements OrderEntryEvents.Listener {
        DEFAULT;

        @Override
        public void onValueChanged(Object field, Object value) {
        }
    }
}
