package request;

/**
 * The key a request is kept under (e.g. in a cache of pending requests); subclasses add what else
 * tells two requests apart.
 */
public class RequestKeyBase {

    public final String key;

    public RequestKeyBase(String key) {
        this.key = key;
    }
}
