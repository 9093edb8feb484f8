package zenralio.shared.activity.orders;

/**
 * What the order ticket's rules-driven fields (OrderField's listed form) share.
 */
public final class BaseOrderField {

    private BaseOrderField() {
    }

    /** The owner of a ticket field that the field reports to (the ticket's field callbacks). */
    public interface FieldDescriptor {
    }

    /** Typed text as the fields read it: without direction marks and surrounding blanks, "" for null. */
    public static String normalizeInput(String text) {
        return ClickIgnoreWhilePendingListener.normalizeAmountText(text);
    }
}
