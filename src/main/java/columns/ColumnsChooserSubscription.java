package columns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebDrivenRequest;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.table.TableLayoutStore;

/**
 * The column chooser web app: the page gets the table's layout (id, type, security type) and the
 * columns it shows now; when the user is done the page sends the chosen columns ("columns" action,
 * data.columns), which become the table's layout, and the chooser closes.
 */
public class ColumnsChooserSubscription extends WebDrivenSubscription {
    private String m_layoutId;
    private String m_layoutType;
    private String m_secType;

    public ColumnsChooserSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public void setLayout(String layoutId, String layoutType) {
        m_layoutId = layoutId;
        m_layoutType = layoutType;
    }

    public void setSecType(String secType) {
        m_secType = secType;
    }

    public String layoutId() {
        return m_layoutId;
    }

    /** Sends the page the layout set now (after the chooser was opened again for another table). */
    public void applyParameters() {
        try {
            JSONObject json = createRequest().toJson();
            addVersion(json, json);
            sendToWebApp(json.toString());
        } catch (JSONException e) {
            logger().err(".applyParameters: can't write the request", e);
        }
    }

    @Override
    public String getHtmlPage() {
        return "columns.html";
    }

    @Override
    public WebDrivenRequest createRequest() {
        final String layoutId = m_layoutId;
        final String layoutType = m_layoutType;
        final String secType = m_secType;
        final List<String> shown = layoutId == null ? null : TableLayoutStore.getInstance().layout(layoutId);
        return new WebDrivenRequest("columns", getVersion()) {
            @Override
            public void fillPayload(JSONObject payload) throws JSONException {
                payload.put("layout_id", layoutId);
                payload.put("layout_type", layoutType);
                if (secType != null) {
                    payload.put("sec_type", secType);
                }
                payload.put("columns", new JSONArray(shown != null ? shown : new ArrayList<String>()));
            }
        };
    }

    @Override
    public String preProcessCustomSentData(JSONObject message, String action) throws JSONException {
        if (!"columns".equals(action)) {
            return null;
        }
        JSONObject data = message.optJSONObject("data");
        JSONArray chosen = data != null ? data.optJSONArray("columns") : null;
        if (chosen != null && m_layoutId != null) {
            List<String> columns = new ArrayList<>();
            for (int i = 0; i < chosen.length(); i++) {
                columns.add(chosen.getString(i));
            }
            TableLayoutStore.getInstance().setLayout(m_layoutId, columns);
        }
        closeWebApp();
        return null;
    }

    @Override
    public String loggerName() {
        return "ColumnsChooserSubscription";
    }
}
