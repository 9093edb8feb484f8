package zenralio.shared.web;

/**
 * Source from which WebView are opened.
 */
public class WebOpenSource extends WebAppOption {

    /**
     * Shared instance named "opened_from_cd".
     */
    public final static WebOpenSource OPENED_FROM_CD = new WebOpenSource("opened_from_cd");

    public WebOpenSource(String name) {
        super(name);
    }
}
