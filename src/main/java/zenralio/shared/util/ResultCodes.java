package zenralio.shared.util;

import android.app.Activity;

/**
 * Request codes for startActivityForResult and the app's own result codes. Request codes are
 * distinct so one screen can tell its results apart; result codes that one screen sets and
 * another checks share a value.
 */
public final class ResultCodes {
    private ResultCodes() {
    }

    // ---- result codes (setResult)
    public static final int SUCCESS = Activity.RESULT_OK;
    /** The OCA order screen is done; its caller checks OCA_RESULT_OK. */
    public static final int OCA_DONE = Activity.RESULT_FIRST_USER + 1;
    public static final int OCA_RESULT_OK = OCA_DONE;
    /** Screener criteria chosen: the criteria screen sets it, its callers check it under these names. */
    public static final int SCREENER_CRITERIA_RESULT = Activity.RESULT_FIRST_USER + 2;
    public static final int RESULT_CRITERIA_UPDATED = SCREENER_CRITERIA_RESULT;
    public static final int CRITERIA_SELECTED = SCREENER_CRITERIA_RESULT;
    /** A saved screener was renamed/saved; the new name is in the result. */
    public static final int SCREENER_SAVED = Activity.RESULT_FIRST_USER + 3;
    public static final int RESULT_SUCCESS_WITH_MESSAGE = Activity.RESULT_FIRST_USER + 4;

    // ---- request codes (startActivityForResult)
    public static final int REQUEST_CODE = 1000;
    public static final int SELECT_CONTRACT = 1001;
    public static final int REQUEST_SELECT_CONTRACT = 1002;
    public static final int CONTRACT_SELECT = 1003;
    public static final int SEARCH_RESULTS = 1004;
    public static final int CONTRACT_DETAILS = 1005;
    public static final int REQUEST_CONTRACT_DETAILS = 1006;
    public static final int REQUEST_CODE_CONTRACT = 1007;
    public static final int REQUEST_CONID_EXCHANGE = 1008;
    public static final int COMBO = 1009;
    public static final int REQUEST_WEB_APP_COMBO = 1010;
    public static final int DELAYED_RESULT = 1011;
    public static final int EDIT_SCANNER = 1012;
    public static final int PAGE_EDIT = 1013;
    public static final int QUOTES_FROM_SCANNER = 1014;
    public static final int COLUMNS_CHOOSER = 1015;
    public static final int DIRECT_DEBIT = 1016;
    public static final int EXIT_STRATEGY = 1017;
    public static final int IMP_LENS_SETTINGS = 1018;
    public static final int REQUEST_KEEP_STATE = 1019;
    public static final int REQUEST_REFRESH_WEB_APP = 1020;
    public static final int WEBAPP_REQUEST = 1021;
    public static final int WEBAPP_REQUEST_CODE = 1022;
    public static final int TRADING_SETTINGS = 1023;
    public static final int TRADING_SETTINGS_PRESETS = 1024;
}
