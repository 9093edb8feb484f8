package control;

/**
 * Protocol constants of this client.
 */
public final class ClientConstants {

    private ClientConstants() {
    }

    /** The product id this client logs in for (mobile trading). */
    public static final int PRODUCT_ID = 4;
}
