package welvevia;

/**
 * Base of the strategy data requests of this package; carries the id of the request it belongs
 * to (null until the request is sent).
 */
public abstract class WelveViaBase {
    public String requestId;

    protected WelveViaBase(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
