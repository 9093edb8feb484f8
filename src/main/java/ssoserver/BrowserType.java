package ssoserver;

/**
 * Where a hosted page's links are opened: SYSTEM_APP_OR_INTERNAL hands them to the app of the
 * system that handles them, else to the in-app browser.
 */
public enum BrowserType {
    SYSTEM_APP_OR_INTERNAL,
    /** the in-app browser */
    INTERNAL
}
