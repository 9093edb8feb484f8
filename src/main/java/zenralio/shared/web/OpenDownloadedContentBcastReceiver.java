/*
 * Broadcast receiver tied to one download id, reporting that download's outcome and opening the
 * file when it succeeds. onReceive handles only download-complete broadcasts carrying that id. It
 * unregisters itself from the platform context, then asks DownloadManager for the row's status. On
 * success it builds a FileProvider URI for the same-named file in the public Downloads directory
 * and hands it to an external viewer through onDownloadSuccess. A failed status, any other status,
 * a missing row or any exception goes to onDownloadFailed, which reports to the optional
 * StringCallback and posts a toast.
 */
package zenralio.shared.web;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import zenralio.shared.util.BaseUIUtil;

import logging.Logger;
import strings.StringUtils;

import java.io.File;

import app.android.ServiceLocator;

import app.resources.AndroidResources;

import app.resources.ids.StringIds;

import utils.ScrollLogger;
import utils.StringCallback;

public class OpenDownloadedContentBcastReceiver extends BroadcastReceiver {
    /**
     * onReceive ignores completion broadcasts whose id differs from this one.
     */
    public final long downloadId;
    /**
     * May be null. When set, it gets onComplete("OK") on success and onResult(details) on every
     * failure path.
     */
    public final StringCallback downloadCallBack;
    public final Logger logger;

    public String getLogTag() {
        return "OpenDownloadedContentBcastReceiver";
    }

    public OpenDownloadedContentBcastReceiver(long downloadId, StringCallback downloadCallback, Logger parentLogger) {
        this.downloadId = downloadId;
        this.downloadCallBack = downloadCallback;
        // The tag carries this instance's hash code so log lines from receivers that run at the
        // same time can be told apart.
        this.logger = new ScrollLogger(parentLogger, getLogTag() + "@" + hashCode());
        this.logger.log(".constructor. DownloadId: " + downloadId + " downloadCallBack: " + downloadCallBack, true);
    }

    /**
     * The details always reach the log and the callback. The toast appears only when toastMessage
     * is non-empty and is deferred through BaseUIUtil.runWhenReady rather than shown directly.
     */
    public void onDownloadFailed(final Context context, final String toastMessage, String details) {
        logger.err(".downloadFailed. " + details);
        if (downloadCallBack != null) {
            downloadCallBack.onResult(details);
        }

        if (StringUtils.isNotEmpty(toastMessage)) {
            BaseUIUtil.runWhenReady(() -> showToast(context, toastMessage));
        }
    }

    /** Shows a failed download to the user: its title and what went wrong. */
    public void showFailure(Context context, String title, String message) {
        showToast(context, StringUtils.isNotEmpty(message) ? title + "\n" + message : title);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The callback is told "OK" before the file is opened, so it reports success even if no app
     * can open the file.
     */
    public void onDownloadSuccess(Context context, Uri fileUri, String mediaType) {
        logger.log(".onSuccess URI:" + fileUri + " mimeType: " + mediaType, true);
        if (downloadCallBack != null) {
            downloadCallBack.onComplete("OK");
        }
        openDownloadedFile(context, fileUri, mediaType);
    }

    public void openDownloadedFile(Context context, Uri fileUri, String mimeType) {
        // The read-permission flag lets the receiving app read the FileProvider content URI it is
        // given.
        BaseUIUtil.tryOpenUrlExternally(context, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION, mimeType, logger);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing extra reads as 0, which matches only a receiver created with id 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            logger.log(".onReceive downloadId: " + downloadId, true);
            // Check if this download is the one being listened to
            if (downloadId == this.downloadId) {
                // Stop listening once our download has completed
                ServiceLocator.getPlatform().getContext().unregisterReceiver(this);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                // The cursor is closed by try-with-resources. An exception from a missing column,
                // a null local URI or getUriForFile lands in the catch and is reported as a
                // failure.
                try (Cursor cursor = manager.query(query)) {
                    if (cursor.moveToFirst()) {
                        int pstatusColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(pstatusColumnId);
                        if (DownloadManager.STATUS_SUCCESSFUL == status) {
                            int pMediaTypeId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE);
                            int pLocalColumnId = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                            String mediaType = cursor.getString(pMediaTypeId);
                            String localUri = cursor.getString(pLocalColumnId);
                            Uri uri = Uri.parse(localUri);
                            String fileName = uri.getLastPathSegment();
                            logger.log(".onReceive Local URI: " + localUri);
                            logger.log(".onReceive File name : " + fileName);

                            // A type guessed from the file name wins over the media type
                            // DownloadManager recorded; the recorded one is used only when the
                            // guess is empty.
                            String guessExtension = BaseUIUtil.getMimeType(fileName);

                            // The file is found by name alone in the public Downloads directory,
                            // not through the local URI. For example, a local URI ending in
                            // /report.pdf resolves to Downloads/report.pdf.
                            File downloadedFile =
                                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

                            logger.log(".onReceive Downloaded file path: " + downloadedFile.getAbsolutePath() + " size: " + downloadedFile.length(), true);

                            // The authority must match a FileProvider declared by the app, and the
                            // file must lie under one of its configured paths; otherwise
                            // getUriForFile throws and the catch reports failure.
                            Uri incomingUri =
                                    FileProvider.getUriForFile(context, "zenralio.fileprovider", downloadedFile);
                            onDownloadSuccess(context, incomingUri, StringUtils.isNotEmpty(guessExtension) ? guessExtension : mediaType);
                        } else if (DownloadManager.STATUS_FAILED == status) {
                            long reasonCode = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                            onDownloadFailed(context, AndroidResources.getString(StringIds.download_failed), "Reason code: " + reasonCode);
                        } else {
                            // Any status other than successful or failed, such as pending, running
                            // or paused, is also treated as a failure.
                            onDownloadFailed(context, AndroidResources.getString(StringIds.download_failed), "Download status is: " + status);
                        }

                    } else {
                        // No row for the id means DownloadManager no longer knows this download.
                        onDownloadFailed(context, AndroidResources.getString(StringIds.download_failed), "Download with requested id: " + downloadId + " was not found. See code explanation in android.app.DownloadManager class");
                    }

                } catch (Exception e) {
                    logger.err("Exception occurred", e);
                    onDownloadFailed(context, AndroidResources.getString(StringIds.download_failed), "Unpredicable fail. Exception occurred: " + e.getMessage());
                }
            }

        }
    }

}
