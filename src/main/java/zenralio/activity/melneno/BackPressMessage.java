/*
 * Holds a back-press message text with a type. The single-argument constructor fills the type with
 * NORMAL, and DONT_WAIT_RESPONSE is the only other value.
 */
package zenralio.activity.melneno;

public class BackPressMessage {
    public final String message;
    public final Type type;

    public BackPressMessage(String message) {
        this(message, Type.NORMAL);
    }

    public BackPressMessage(String message, Type type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        NORMAL,
        DONT_WAIT_RESPONSE
    }
}
