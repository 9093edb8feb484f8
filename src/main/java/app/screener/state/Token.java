package app.screener.state;

/** Immutable holder of a single string value. */
public final class Token {

    public final String value;

    public Token(final String value) {
        // Stores the reference as given; null is not rejected.
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
