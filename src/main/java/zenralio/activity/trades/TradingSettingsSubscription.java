/*
 * Drives the web-based trading settings presets page. It sends a request carrying the version, the
 * preset name and the auto-apply flag. Before attaching to an activity it refreshes the default
 * trade account manager when one is available. Incoming JSON messages are filtered: "BT" messages
 * update the decision maker and still pass their "P" payload on, "HS" messages are dropped, and
 * other types pass "P" through as a string. setPresetName and setAutoApply must be called before
 * createRequest reads those fields.
 */
package zenralio.activity.trades;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.DefaultTradeAccountManager;

import java.util.Arrays;
import java.util.List;

import orders.DecisionMakerHolder;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import melneno.WebDrivenCommand;
import melneno.WebDrivenRequest;

import strings.StringUtils;

public class TradingSettingsSubscription extends WebDrivenSubscription {
    public String presetName;
    public boolean autoApply;

    @Override
    public WebDrivenRequest createRequest() {
        // Reads presetName and autoApply at request time, so values set afterwards are not sent.
        return new TradingSettingsRequest(getVersion(), presetName, autoApply);
    }

    @Override
    public void onActivityAttached(BaseActivity activity) {
        // The refresh happens only if a manager result is present, and it runs before the base
        // attach logic.
        DefaultTradeAccountManager.getManagerResult().ifPresent(DefaultTradeAccountManager::refresh);
        super.onActivityAttached(activity);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.PRESETS;
    }

    @Override
    public String getHtmlPage() {
        return "settings.html";
    }

    public TradingSettingsSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void addVersion(JSONObject json, JSONObject source) throws JSONException {
        super.addVersion(json, source);
        // Adds the version under "V" after the base class has written its own fields.
        json.put("V", getVersion());
    }

    @Override
    public String preProcessReceivedData(JSONObject json) {
        try {
            // getJSONObject and getString throw JSONException when "P" or "T" is missing. That
            // exception is caught below and the method returns null.
            JSONObject inData = json.getJSONObject("P");
            JSONObject outData = inData;

            String type = json.getString("T");
            if(Logger.isLoggable()) {
                Logger.log(String.format("TradingSettingsSubscription.preProcessReceivedData: %s)", json));
            }

            // The decision-maker update is a side effect only, and outData stays set, so the "BT"
            // payload is still returned.
            if(Logger.areEqual(type, "BT")) {
                handleDecisionMakerUpdate(inData);
            }
            else if (StringUtils.isEqual(type, "HS")) {
                outData = null; // HS messages are not passed on
            }

            if(outData != null) {
                return outData.toString();
            }
        } catch(JSONException e) {
            Logger.logError(e.getMessage(), true);
        }
        // Null is returned for "HS" messages and for any JSON parsing error.
        return null;
    }

    /**
     * Acts only when "action" equals "response" and a "data" object exists. An empty
     * "new_decision_maker" value is ignored.
     */
    public final void handleDecisionMakerUpdate(JSONObject data) {
        JSONObject dataObj = data.optJSONObject("data");
        String action = data.optString("action");

        if(dataObj == null || !StringUtils.isEqual(action, "response")) {
            return;
        }

        String decisionMaker = dataObj.optString("new_decision_maker");
        if(StringUtils.isNotEmpty(decisionMaker)) {
            DecisionMakerHolder.INSTANCE.update(decisionMaker);
        }
    }

    @Override
    public List getSupportedNativeKeys() {
        // "NATIVE_BACK" is the only native key this page handles.
        return Arrays.asList("NATIVE_BACK");
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

}
