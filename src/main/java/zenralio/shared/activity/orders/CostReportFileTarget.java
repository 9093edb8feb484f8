package zenralio.shared.activity.orders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import zenralio.shared.activity.base.ActivityBaseHolder;

import utils.Logger;

/**
 * Saves the cost report of an order preview into a file (targetFile) while the hourglass runs:
 * the report is downloaded from the address the links give, then the hourglass ends. A failure
 * ends the hourglass and shows the error.
 */
public abstract class CostReportFileTarget implements ICostReportCallback {
    private final OrderSubscriptionLogic m_logic;
    private final ActivityBaseHolder.HourglassState m_hourglass;

    public CostReportFileTarget(OrderSubscriptionLogic logic, ActivityBaseHolder.HourglassState hourglass) {
        m_logic = logic;
        m_hourglass = hourglass;
    }

    /** The file the report is saved to. */
    public abstract File targetFile();

    @Override
    public void onReport(JSONObject json, String encodedPayload, String url) {
        m_logic.runInBackground(() -> {
            final File file = targetFile();
            try {
                download(url, file);
                Logger.log("cost report saved to " + file, true);
                m_logic.runOnUiThread(() -> m_logic.removeState(m_hourglass));
            } catch (IOException e) {
                Logger.error("cost report download failed: " + e.getMessage());
                onError(e.getMessage());
            }
        });
    }

    @Override
    public void onError(String title) {
        m_logic.runOnUiThread(() -> {
            m_logic.removeState(m_hourglass);
            m_logic.showError(title);
        });
    }

    private static void download(String url, File file) throws IOException {
        final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            c.disconnect();
        }
    }
}
