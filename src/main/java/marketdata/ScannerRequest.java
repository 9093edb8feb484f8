package marketdata;

import org.json.JSONObject;

import app.brarovia.FieldTags;
import control.AppConfig;
import messages.MessageType;
import zenralio.shared.activity.quotes.QuotePageType;

/**
 * A scanner subscription request ("SC" message): the scanner definition of a scanner page (its
 * JSON, in DATA) and the kind of page it is for (TEXT).
 */
public class ScannerRequest extends MessageType {

    public ScannerRequest(QuotePageType pageType, JSONObject definition) {
        super(AppConfig.TYPE_SCANNER);
        put(FieldTags.TEXT, pageType != null ? pageType.name() : null);
        put(FieldTags.DATA, definition.toString());
    }

    /** The request of the scanner that the JSON defines; an empty definition throws. */
    public static ScannerRequest fromJson(QuotePageType pageType, JSONObject definition) {
        if (definition == null || definition.length() == 0) {
            throw new IllegalArgumentException("empty scanner definition");
        }
        return new ScannerRequest(pageType, definition);
    }
}
