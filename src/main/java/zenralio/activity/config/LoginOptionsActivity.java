/*
 * Builds a form in code, with no layout resource, whose host, port and TLS fields start from
 * BaseConnectLogic.serverParams(null). The OK button runs save, which writes the entries into the
 * process-wide System properties named by BaseConnectLogic's HOST_PROPERTY, PORT_PROPERTY and
 * SSL_PROPERTY and then closes the screen. The values last until the process ends or they are set
 * again.
 */
package zenralio.activity.config;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.connection.connect.BaseConnectLogic;

import zenralio.app.R;

/**
 * The hidden login options: the address of the trading server the next login connects to.
 */
public class LoginOptionsActivity extends AppCompatActivity {

    /**
     * These fields are created in onCreate and read by save, so save needs onCreate to have run
     * first.
     */
    public EditText hostField;
    public EditText portField;
    public CheckBox sslBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_options_title);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        // 24 dp in pixels: on a screen of density 2.0 the padding is 48 px.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        page.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(R.string.login_options_title);
        page.addView(title);

        com.connection.connect.ConnectionParams current = BaseConnectLogic.serverParams(null);
        hostField = new EditText(this);
        hostField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        hostField.setText(current.getHost());
        page.addView(hostField);
        portField = new EditText(this);
        portField.setInputType(InputType.TYPE_CLASS_NUMBER);
        portField.setText(String.valueOf(BaseConnectLogic.getPort(current)));
        page.addView(portField);
        sslBox = new CheckBox(this);
        sslBox.setText("TLS");
        sslBox.setChecked(current.isSsl());
        page.addView(sslBox);
        Button save = new Button(this);
        save.setText(R.string.OK);
        save.setOnClickListener(v -> save());
        page.addView(save);
        setContentView(page);
    }

    /** The next connection goes to the address entered. */
    public void save() {
        String host = hostField.getText().toString().trim();
        // A blank host leaves the earlier property in place, so clearing the field does not undo a
        // previous save.
        if (!host.isEmpty()) {
            System.setProperty(BaseConnectLogic.HOST_PROPERTY, host);
        }
        String port = portField.getText().toString().trim();
        if (!port.isEmpty()) {
            System.setProperty(BaseConnectLogic.PORT_PROPERTY, port);
        }
        // Unlike host and port, the TLS choice is always written, as "true" or "false".
        System.setProperty(BaseConnectLogic.SSL_PROPERTY, String.valueOf(sslBox.isChecked()));
        finish();
    }
}
