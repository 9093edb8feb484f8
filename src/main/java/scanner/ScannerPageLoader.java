package scanner;

import org.json.JSONException;
import org.json.JSONObject;

import marketdata.ScannerInstrumentsRequest;
import quotemodel.QuotesModel;
import strings.StringUtils;

/**
 * Loads the scanner definitions of scanner pages; the one listener set hears about them (the
 * quotes model of the scanner page shown). A page that keeps no definition of its own runs the
 * scanner its id names ({"scanner": id}).
 */
public class ScannerPageLoader {
    private static final ScannerPageLoader INSTANCE = new ScannerPageLoader();

    private volatile ScannerInstrumentsRequest.Listener m_listener;

    public static ScannerPageLoader getInstance() {
        return INSTANCE;
    }

    public void setListener(ScannerInstrumentsRequest.Listener listener) {
        m_listener = listener;
    }

    /** Gives the page its scanner definition (its scanner response) and tells the listener. */
    public void load(QuotesModel page) {
        ScannerInstrumentsRequest.Listener listener = m_listener;
        if (StringUtils.isEmpty(page.scannerData())) {
            if (StringUtils.isEmpty(page.getId())) {
                if (listener != null) {
                    listener.onError("No scanner for page " + page.getName());
                }
                return;
            }
            try {
                page.setScannerData(new JSONObject().put("scanner", page.getId()).toString());
            } catch (JSONException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
                return;
            }
        }
        if (listener != null) {
            listener.onScannerInstruments();
        }
    }
}
