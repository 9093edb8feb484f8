package zenralio.impact.promo;

/**
 * Which promotion web app a promo screen opens: the options-trading request, or the notice that
 * such a request is pending.
 */
public enum ImpactPromoWebAppType {
    OPTIONS_REQUEST,
    OPTIONS_PENDING;

    /** The promotion's page under the web app's base URL, e.g. "/options_request". */
    public String getUrlPath() {
        return "/" + name().toLowerCase(java.util.Locale.ROOT);
    }
}
