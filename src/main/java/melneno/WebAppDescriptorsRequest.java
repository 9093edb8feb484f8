package melneno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import messages.ApiError;
import messages.MessageType;

/**
 * Asks the server for the descriptor files of {@link WebAppDescriptorsMetaData} ("DF"), sent once a
 * session is logged in: DATA holds {"files": [{name, version}]} (the stored versions); the server
 * answers {"files": [{name, version, content}]} with the files whose version changed. Those are
 * stored, then every stored file is loaded into its registry; a failed request still loads the
 * files stored before.
 */
public class WebAppDescriptorsRequest extends json.handler.MessageHandlerBase {
    public static final String TYPE = "DF";

    public static void send() {
        try {
            JSONArray files = new JSONArray();
            for (QuotesRowAdapter payload : WebAppDescriptorsMetaData.Companion.collectFilePayloads()) {
                files.put(new JSONObject().put("name", payload.getFileName()).putOpt("version", payload.getVersion()));
            }
            MessageType message = new MessageType(TYPE).put(FieldTags.DATA, new JSONObject().put("files", files).toString());
            control.AppConfig.instance().sendRequest(message, new WebAppDescriptorsRequest());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onJson(JSONObject json, ApiError error) {
        JSONArray files = json == null ? null : json.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            WebAppDescriptorsMetaData descriptor = file == null ? null : WebAppDescriptorsMetaData.Companion.findByFileName(file.optString("name"));
            if (descriptor != null) {
                descriptor.saveFile(file.optString("version"), file.optString("content"));
            }
        }
        WebAppDescriptorsMetaData.Companion.loadAllFiles();
    }

    @Override
    public void onMessage(String text) {
        WebAppDescriptorsMetaData.Companion.loadAllFiles();
    }

    @Override
    public void onDefault() {
        WebAppDescriptorsMetaData.Companion.loadAllFiles();
    }
}
