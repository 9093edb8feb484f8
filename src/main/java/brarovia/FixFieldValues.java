package brarovia;

/** Values of protocol fields as the server writes them. */
public final class FixFieldValues {
    public static final String YES = "Y";
    public static final String NO = "N";

    private FixFieldValues() {
    }

    /** A flag as the protocol writes it: "Y" or "N". */
    public static String fromBoolean(boolean value) {
        return value ? YES : NO;
    }
}
