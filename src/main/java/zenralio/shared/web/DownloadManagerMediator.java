package zenralio.shared.web;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import strings.StringUtils;

import utils.StringCallback;

import z8.ILogger;

/**
 * Hands file downloads (e.g. a cost report PDF) to the system's DownloadManager for a screen (the
 * host) and listens for the end of each with a receiver (createReceiver). A download asked for
 * while the host has no activity waits until resumeDownload. The URL of the last download is
 * kept: the service explains a failed download at the same address (errorUrl).
 */
public class DownloadManagerMediator {

    /** The screen the downloads are for. */
    public interface Host {
        Activity getActivity();

        /** No toast or notification for the download. */
        boolean isSilent();

        void onDownloadStarted();
    }

    private final Host m_host;
    private final ILogger m_logger;
    private final StringCallback m_callback;
    private String[] m_pending;
    private String m_errorUrl;

    public DownloadManagerMediator(Host host, ILogger logger, StringCallback callback) {
        m_host = host;
        m_logger = logger;
        m_callback = callback;
    }

    public String listenerName() {
        return "DownloadManagerMediator";
    }

    /** The receiver told when the download with this id ends. */
    public BroadcastReceiver createReceiver(long downloadId) {
        return new OpenDownloadedContentBcastReceiver(downloadId, m_callback, m_logger);
    }

    /** Where the service explains why the last download failed, or null before any download. */
    public String errorUrl() {
        return m_errorUrl;
    }

    /** Starts the download of a URL (the WebView DownloadListener's arguments). */
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        m_errorUrl = url;
        Activity activity = m_host.getActivity();
        if (activity == null) {
            m_pending = new String[] { url, userAgent, contentDisposition, mimeType };
            m_logger.log(listenerName() + ".onDownloadStart deferred, no activity: " + url, true);
            return;
        }
        m_pending = null;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (StringUtils.isNotEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }
        if (StringUtils.isNotEmpty(userAgent)) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        request.setNotificationVisibility(m_host.isSilent() ? DownloadManager.Request.VISIBILITY_HIDDEN
                : DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            m_logger.err(listenerName() + ".onDownloadStart no DownloadManager");
            return;
        }
        long id = manager.enqueue(request);
        activity.registerReceiver(createReceiver(id), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_EXPORTED);
        m_host.onDownloadStarted();
    }

    /** Starts the download that waited for the host (storage permission, activity), if any. */
    public void resumeDownload() {
        String[] pending = m_pending;
        if (pending != null && m_host.getActivity() != null) {
            onDownloadStart(pending[0], pending[1], pending[2], pending[3], 0L);
        }
    }
}
