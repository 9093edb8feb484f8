package zenralio.shared.activity.orders;

/**
 * Events of the order ticket's editors.
 */
public final class OrderEntryEvents {

    private OrderEntryEvents() {
    }

    /** The owner of an editor: told when the user changed the editor's value. */
    public interface Listener extends OrderEntryCallbacks.ChangeListener {
    }
}
