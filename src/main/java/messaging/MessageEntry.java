package messaging;

/** An entry of a stored message list, known by its id. */
public interface MessageEntry {
    String getId();
}
