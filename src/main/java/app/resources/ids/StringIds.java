package app.resources.ids;

import zenralio.app.R;

/**
 * Holds a single string id constant. Being abstract, it is not instantiated.
 */
public abstract class StringIds {

    /**
     * A compile-time constant, copied into the classes that read it.
     */
    public final static int
            stringId = 2130903041;

    // Named ids that callers use (generated from the names in the code).
    public static final int CALL_LABEL = R.string.CALL_LABEL;
    public static final int DD_NOT_AVAILABLE = R.string.DD_NOT_AVAILABLE;
    public static final int DD_REQUIRES_KEY_APP = R.string.DD_REQUIRES_KEY_APP;
    public static final int DIALOG_TITLE = R.string.DIALOG_TITLE;
    public static final int ERROR_FORMAT = R.string.ERROR_FORMAT;
    public static final int LEARN_MORE = R.string.LEARN_MORE;
    public static final int LOADING_MESSAGE = R.string.LOADING_MESSAGE;
    public static final int LOADING_STRIKES_MESSAGE = R.string.LOADING_STRIKES_MESSAGE;
    public static final int NO_CONTRACT_MESSAGE = R.string.NO_CONTRACT_MESSAGE;
    public static final int NO_DATA_MESSAGE = R.string.NO_DATA_MESSAGE;
    public static final int NO_STRIKES_MESSAGE = R.string.NO_STRIKES_MESSAGE;
    public static final int OK = R.string.OK;
    public static final int PUT_LABEL = R.string.PUT_LABEL;
    public static final int TIMEOUT_MESSAGE = R.string.TIMEOUT_MESSAGE;
    public static final int TIMEZONE_HEADER = R.string.TIMEZONE_HEADER;
    public static final int UPDATE_AVAIL_VERSIONS = R.string.UPDATE_AVAIL_VERSIONS;
    public static final int WEBVIEW_REQUIRES_UPDATE = R.string.WEBVIEW_REQUIRES_UPDATE;
    public static final int WEBVIEW_REQUIRES_VERSION = R.string.WEBVIEW_REQUIRES_VERSION;
    public static final int ok = R.string.ok;
    public static final int requestFailed = R.string.requestFailed;
}
