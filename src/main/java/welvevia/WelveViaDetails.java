package welvevia;

public abstract class WelveViaDetails extends WelveViaBase {
    /**
     * Not final; WelveViaDetailsReply.TYPE_CODE copies this value once when loaded.
     */
    public static String typeCode = "PD";

    protected WelveViaDetails() {
        super(null);
    }
}
