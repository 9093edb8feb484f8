package melneno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message the app sends to the chat bot's web app: where it goes (destination), the id of the
 * bot message it answers (mid), the command's own payload (fillPayload) and the app tools the bot
 * may offer (getSupportedTools).
 */
public abstract class BotCommand extends WebDrivenCommand {

    public final String destination;
    public final String mid;

    protected BotCommand(String destination, String mid) {
        super(mid, destination, Type.BOT.type());
        this.destination = destination;
        this.mid = mid;
    }

    /** Writes the command's own fields into the message. */
    public abstract void fillPayload(JSONObject obj) throws JSONException;

    /** The app tools the bot may offer with this command; none unless a command says so. */
    public JSONArray getSupportedTools() {
        return null;
    }

    /** The whole message: destination, answered message id, payload and tools. */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("DESTINATION", destination);
        obj.put("MID", mid);
        fillPayload(obj);
        JSONArray tools = getSupportedTools();
        if (tools != null) {
            obj.put("TOOLS", tools);
        }
        return obj;
    }
}
