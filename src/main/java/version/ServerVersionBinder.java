package version;

import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;

import strings.StringUtils;

import zenralio.app.R;

/**
 * The version the trading server reported for this session, and the text view that shows it
 * (hidden while the version is unknown).
 */
public final class ServerVersionBinder {
    private static volatile String s_version;

    private ServerVersionBinder() {
    }

    public static void setVersion(String version) {
        s_version = version;
    }

    public static String version() {
        return s_version;
    }

    public static void bind(TextView view) {
        if (view == null) {
            return;
        }
        final String version = s_version;
        if (StringUtils.isEmpty(version)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(AndroidResources.getFormattedString(R.string.settings_server_version, version));
            view.setVisibility(View.VISIBLE);
        }
    }
}
