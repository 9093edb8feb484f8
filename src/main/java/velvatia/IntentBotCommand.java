/*
 * Serializes a bot command naming an intent and its string parameters into the payload as
 * {"BOT":{"COMMAND":{"INTENT":…,"INTENT_PARAMETERS":{…}}}}; VelvaTiaSubscription creates it when
 * an intent has been set.
 */
package velvatia;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import melneno.BotCommand;

public class IntentBotCommand extends BotCommand {

    public final String intent;
    public final Bundle intentParameters;

    public IntentBotCommand(String destination,
                            String mid,
                            String intent,
                            Bundle intentParameters) {
        super(destination, mid);
        this.intent = intent;
        this.intentParameters = intentParameters;
    }

    @Override
    public void fillPayload(JSONObject obj) throws JSONException {
        JSONObject bot = new JSONObject();
        bot.put("COMMAND", buildCommand());
        obj.put("BOT", bot);
    }

    public final JSONObject buildCommand() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("INTENT", intent);
        obj.put("INTENT_PARAMETERS", buildParameters());
        return obj;
    }

    public final JSONObject buildParameters() throws JSONException {
        JSONObject obj = new JSONObject();

        // A null bundle gives an empty object. Each value is read with getString, which returns
        // null for non-string values, and org.json's put with null removes that key.
        if (intentParameters != null) {
            for (String key : intentParameters.keySet()) {
                obj.put(key, intentParameters.getString(key));
            }
        }
        return obj;
    }
}
