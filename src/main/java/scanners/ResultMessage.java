/*
 * Builds a scanner result from a JSON object: the "conids" array becomes a list of ConidEx in
 * array order, and title, id and readOnly are read from their keys. The four getters return what
 * the constructor stored.
 */
package scanners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.contracts2.ConidEx;

import scanresult.ScannerResult;

/**
 * A scanner result the scanners library page sent: the scanner's id, title, whether it is
 * read-only and its contracts ("conidex" strings) in result order.
 */
public class ResultMessage implements ScannerResult {
    private final List<ConidEx> m_contracts;
    private final String m_title;
    private final String m_scannerId;
    private final boolean m_readOnly;

    public ResultMessage(JSONObject data) {
        List<ConidEx> contracts = new ArrayList<>();
        JSONArray conids = data.optJSONArray("conids");
        // A missing "conids" array leaves the list empty instead of failing.
        for (int i = 0; conids != null && i < conids.length(); i++) {
            contracts.add(new ConidEx(conids.optString(i)));
        }
        // Unmodifiable, so callers of contracts() can't change it.
        m_contracts = Collections.unmodifiableList(contracts);
        // A missing title or id gives null; a missing readOnly gives false.
        m_title = data.optString("title", null);
        m_scannerId = data.optString("id", null);
        m_readOnly = data.optBoolean("readOnly");
    }

    @Override
    public List<ConidEx> contracts() {
        return m_contracts;
    }

    @Override
    public String title() {
        return m_title;
    }

    @Override
    public String scannerId() {
        return m_scannerId;
    }

    @Override
    public boolean isReadOnly() {
        return m_readOnly;
    }
}
