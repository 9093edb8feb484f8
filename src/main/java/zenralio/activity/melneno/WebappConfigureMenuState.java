package zenralio.activity.melneno;

/**
 * Which configuration page of a web app is open: none (CLOSED) or the general settings of the
 * markets page.
 */
public enum WebappConfigureMenuState {
    CLOSED,
    MARKETS_GENERAL
}
