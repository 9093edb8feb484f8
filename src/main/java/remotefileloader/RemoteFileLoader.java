package remotefileloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import core.LogChannel;
import imageloader.ImageFetcher;
import utils.PrefixedLogger;
import zenralio.shared.util.BaseUIUtil;

/**
 * Downloads files from a server whose base URL is asked for first (requestBaseUrl, answered by
 * setBaseUrl and onBaseUrlReady). Requests made before the base URL is known wait for it. Each
 * file is downloaded once into the cache folder; listeners (LoadCallback) hear of every file that
 * arrives, on the main thread.
 */
public abstract class RemoteFileLoader {

    /** Told when a file has been downloaded: key is the request argument, file the cached copy. */
    public interface LoadCallback {
        void onLoaded(String key, File file);
    }

    private final LogChannel m_logger = new PrefixedLogger(loaderName());
    private final List<LoadCallback> m_listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> m_waitingForBaseUrl = new ArrayList<>();
    private final ExecutorService m_executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, loaderName() + "-io");
        t.setDaemon(true);
        return t;
    });
    protected final Handler m_main = new Handler(Looper.getMainLooper());

    private volatile String m_baseUrl;
    private boolean m_baseUrlReady;
    private boolean m_baseUrlRequested;

    /** Name of the loader (log prefix and cache folder). */
    public abstract String loaderName();

    /** Asks for the base URL; the answer comes through setBaseUrl and onBaseUrlReady. */
    public abstract void requestBaseUrl();

    /** How the bytes are downloaded. */
    public abstract ImageFetcher fetcher();

    public LogChannel logger() {
        return m_logger;
    }

    public void setBaseUrl(String url) {
        m_baseUrl = url;
    }

    public String baseUrl() {
        return m_baseUrl;
    }

    /** The base URL question is answered (with or without a URL): waiting requests go on. */
    public void onBaseUrlReady() {
        List<Runnable> waiting;
        synchronized (this) {
            m_baseUrlReady = true;
            waiting = new ArrayList<>(m_waitingForBaseUrl);
            m_waitingForBaseUrl.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    /** The full URL for a request argument: the base URL followed by it. */
    public String buildUrl(String arg) {
        String base = m_baseUrl;
        return (base == null ? "" : base) + (arg == null ? "" : arg);
    }

    /** Runs the task once the base URL is known, asking for it on first use. */
    protected void whenBaseUrlReady(Runnable task) {
        boolean ask = false;
        synchronized (this) {
            if (!m_baseUrlReady) {
                m_waitingForBaseUrl.add(task);
                if (!m_baseUrlRequested) {
                    m_baseUrlRequested = true;
                    ask = true;
                }
                task = null;
            }
        }
        if (ask) {
            requestBaseUrl();
        }
        if (task != null) {
            task.run();
        }
    }

    public void addListener(LoadCallback listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(LoadCallback listener) {
        m_listeners.remove(listener);
    }

    public void addCallback(LoadCallback listener) {
        addListener(listener);
    }

    public void removeCallback(LoadCallback listener) {
        removeListener(listener);
    }

    protected void notifyLoaded(final String key, final File file) {
        m_main.post(() -> {
            for (LoadCallback l : m_listeners) {
                l.onLoaded(key, file);
            }
        });
    }

    /** The cache file for a request argument (named by its hash). */
    public File cacheFile(String key) {
        Context context = BaseUIUtil.appContext();
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")),
                loaderName().toLowerCase(Locale.US));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, hash(key));
    }

    protected static String hash(String key) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    /**
     * Gets the file for the argument: from the cache when present, else downloaded (on a worker
     * thread) once the base URL is known. done (may be null) gets the file or null on failure, on
     * the worker thread.
     */
    protected void loadFile(final String key, final FileResult done) {
        File cached = cacheFile(key);
        if (cached.isFile() && cached.length() > 0) {
            if (done != null) {
                done.onFile(cached);
            }
            return;
        }
        whenBaseUrlReady(() -> m_executor.execute(() -> {
            File file = download(key);
            if (file != null) {
                notifyLoaded(key, file);
            }
            if (done != null) {
                done.onFile(file);
            }
        }));
    }

    protected interface FileResult {
        void onFile(File fileOrNull);
    }

    private File download(String key) {
        String url = buildUrl(key);
        try {
            byte[] bytes = fetcher().fetch(url);
            File file = cacheFile(key);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException | RuntimeException e) {
                file.delete();
                throw e;
            }
            return file;
        } catch (IOException | RuntimeException e) {
            m_logger.err("download failed: " + url + ": " + e.getMessage());
            return null;
        }
    }
}
