package zenralio.activity.completelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zenralio.app.R;

/**
 * Shows the messages the server has for the user right after the login (the REST response of the
 * login messages service): a JSON array of {"title", "text"} objects, or plain text. OK closes it.
 */
public class CompleteLoginCQEMessagesActivity extends AppCompatActivity {

    public static final String EXTRA_RESPONSE = "zenralio.activity.completelogin.response";

    public static void startActivity(Context context, String restResponse) {
        Intent intent = new Intent(context, CompleteLoginCQEMessagesActivity.class);
        intent.putExtra(EXTRA_RESPONSE, restResponse);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The text shown for a response: each message's title and text, one block per message. */
    public static String messagesText(String response) {
        if (response == null) {
            return "";
        }
        try {
            JSONArray messages = new JSONArray(response);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                String title = m.optString("title", "");
                if (!title.isEmpty()) {
                    sb.append(title).append('\n');
                }
                sb.append(m.optString("text", ""));
            }
            return sb.toString();
        } catch (JSONException e) {
            return response;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_login_messages);
        ((TextView) findViewById(R.id.cqe_messages_text)).setText(messagesText(getIntent().getStringExtra(EXTRA_RESPONSE)));
        findViewById(R.id.cqe_messages_ok).setOnClickListener(v -> finish());
    }
}
