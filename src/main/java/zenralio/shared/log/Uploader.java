package zenralio.shared.log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import utils.LogManager;
import utils.Logger;
import utils.TarWriter;
import zenralio.app.R;

/**
 * Sends the app's logs to the log server as one tar bundle: a report entry (type, description,
 * device, time) followed by every file of the logs folder. The bundle is built and posted on a
 * background thread; the caller hears the result on the main thread.
 */
public final class Uploader {

    /** Why the logs are sent; the report names it. */
    public enum LogType {
        USER, FEEDBACK, CRASH
    }

    /** Folder (under the app's files) whose files go into the bundle. */
    public static final String LOGS_DIR = "logs";

    private static final Handler s_main = new Handler(Looper.getMainLooper());

    /** The setting (system property) that points uploads at another server (the start and the tests: the stand-in). */
    public static final String UPLOAD_URL_PROPERTY = "tws.log.uploadurl";

    private Uploader() {
    }

    public static String getUploadUrl() {
        return System.getProperty(UPLOAD_URL_PROPERTY, LogManager.logUploadUrl);
    }

    // ------------------------------------------------------------------ entry points

    /** Sends user logs; onFailure (may be null) runs on the main thread when sending fails. */
    public static void uploadLogs(Activity activity, Boolean showResult, Runnable onFailure) {
        upload(activity, showResult != null && showResult, false, null, LogType.USER, null, onFailure);
    }

    public static void uploadLogs(Activity activity, boolean showResult, LogType type) {
        upload(activity, showResult, false, null, type, null, null);
    }

    public static void upload(Activity activity, boolean showResult, LogType type) {
        upload(activity, showResult, false, null, type, null, null);
    }

    /** Crash report: the message is the report's description. */
    public static void uploadWithDescription(Activity activity, boolean showResult, String message, LogType type) {
        upload(activity, showResult, false, message, type, null, null);
    }

    /** Makes a click on the view send user logs. */
    public static void attach(View view, final Activity activity, final boolean showResult) {
        if (view != null) {
            view.setOnClickListener(v -> upload(activity, showResult, LogType.USER));
        }
    }

    /**
     * Builds and sends the bundle. onUploaded gets the bundle's file name after a successful
     * upload; onFailure runs after a failed one. With showResult a progress dialog shows while
     * sending and a result dialog after.
     */
    public static void upload(final Activity activity, final boolean showResult, final boolean addScreenshot,
                              final String description, final LogType type,
                              final Consumer<String> onUploaded, final Runnable onFailure) {
        if (activity == null) {
            Logger.warning("Uploader.upload: no activity, logs not sent");
            return;
        }
        final Context appContext = activity.getApplicationContext();
        final Dialog progress = showResult ? createUploadDialog(activity) : null;
        if (progress != null) {
            progress.show();
        }
        Thread worker = new Thread(() -> {
            File bundle = null;
            boolean ok;
            try {
                bundle = buildBundle(appContext, type, description, addScreenshot);
                ok = post(bundle, getUploadUrl());
            } catch (IOException e) {
                Logger.err("Uploader: log bundle not sent: " + e.getMessage(), e);
                ok = false;
            }
            final boolean success = ok;
            final String fileName = bundle != null ? bundle.getName() : null;
            s_main.post(() -> {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (success) {
                    Logger.log("Uploader: logs sent as " + fileName, true);
                    if (onUploaded != null) {
                        onUploaded.accept(fileName);
                    }
                } else if (onFailure != null) {
                    onFailure.run();
                }
                if (showResult && !activity.isFinishing()) {
                    (success ? createUploadResultDialog(activity) : createUploadFailedDialog(activity)).show();
                }
            });
        }, "LogUploader");
        worker.setDaemon(true);
        worker.start();
    }

    // ------------------------------------------------------------------ bundle

    /** Name of a bundle made now: logs_<type>_<yyyyMMdd_HHmmss>.tar */
    public static String bundleName(LogType type, long time) {
        return "logs_" + type.name().toLowerCase(Locale.US) + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time)) + ".tar";
    }

    /** The report entry: what is sent and from which device. */
    public static String buildReport(LogType type, String description, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(type.name()).append('\n');
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(new Date(time))).append('\n');
        sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        if (description != null && !description.isEmpty()) {
            sb.append("description=").append(description).append('\n');
        }
        return sb.toString();
    }

    /** Writes the bundle into the cache folder and returns it. */
    public static File buildBundle(Context context, LogType type, String description, boolean addScreenshot) throws IOException {
        long now = System.currentTimeMillis();
        LogManager running = LogManager.getInstance();
        if (running != null) {
            running.flushAll();
        }
        File out = new File(context.getCacheDir(), bundleName(type, now));
        File logsDir = new File(context.getFilesDir(), LOGS_DIR);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            writeBundle(fos, buildReport(type, description, now), logsDir.listFiles());
        }
        return out;
    }

    /** report.txt first, then each regular file under its own name; finishes (and closes) out. */
    public static void writeBundle(OutputStream out, String report, File[] files) throws IOException {
        TarWriter tar = new TarWriter(out);
        byte[] reportBytes = report.getBytes(StandardCharsets.UTF_8);
        tar.writeEntry(new ByteArrayInputStream(reportBytes), reportBytes.length, "report.txt");
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    InputStream in = new FileInputStream(f);
                    // tar headers hold the modification time in seconds
                    tar.writeEntry(in, f.length(), f.getName(), f.lastModified() / 1000L);
                }
            }
        }
        tar.finish();
    }

    /** POSTs the file as application/x-tar; true on a 2xx answer. */
    public static boolean post(File bundle, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-tar");
        conn.setFixedLengthStreamingMode(bundle.length());
        try {
            try (OutputStream os = conn.getOutputStream(); InputStream in = new FileInputStream(bundle)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            conn.disconnect();
        }
    }

    // ------------------------------------------------------------------ dialogs

    @SuppressWarnings("deprecation")
    public static Dialog createUploadDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.util_upload_logs_progress));
        return dialog;
    }

    public static Dialog createUploadResultDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.util_upload_logs_done)
                .setPositiveButton(R.string.OK, null)
                .create();
    }

    public static Dialog createUploadFailedDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.util_upload_logs_failed)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
