package keyapp;

/** Entry to the key-app setup; the source tells the setup screen where the user came from. */
public final class KeyAppSetup {
    public static final String SOURCE_DIRECT_DEBIT = "direct_debit";

    private KeyAppSetup() {
    }

    public static String source() {
        return SOURCE_DIRECT_DEBIT;
    }
}
