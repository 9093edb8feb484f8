package zenralio.activity.trades;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.WebDrivenCommand;
import melneno.WebDrivenRequest;

import strings.StringUtils;

/**
 * The presets request of the trading settings page: which preset to open ("CEX", the contract's
 * conid and exchange, or the decision maker) and whether the page applies it at once ("OPIM").
 */
public class TradingSettingsRequest extends WebDrivenRequest {
    private final String m_presetName;
    private final boolean m_autoApply;

    public TradingSettingsRequest(String version, String presetName, boolean autoApply) {
        super(WebDrivenCommand.Type.PRESETS.type(), version);
        m_presetName = presetName;
        m_autoApply = autoApply;
    }

    @Override
    public void fillPayload(JSONObject payload) throws JSONException {
        if (StringUtils.isNotEmpty(m_presetName)) {
            payload.put("CEX", m_presetName);
        }
        if (m_autoApply) {
            payload.put("OPIM", true);
        }
    }
}
