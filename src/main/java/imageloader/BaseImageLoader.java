package imageloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import remotefileloader.RemoteFileLoader;

/**
 * Loads images (decoded to Bitmaps) through RemoteFileLoader, with a memory cache. A requester
 * passes its own id as flags (e.g. the view's hash): when it asks again before the first answer
 * arrives, only the latest request is answered.
 */
public abstract class BaseImageLoader extends RemoteFileLoader {

    /** Gets the image, or null when there is none. Called on the main thread. */
    public interface LoadCallback {
        void onResult(Bitmap bitmap);
    }

    private final LruCache<String, Bitmap> m_memory = new LruCache<>(64);
    private final Map<Integer, String> m_latestByRequester = new HashMap<>();

    /** Downloads the image into the cache without showing it. */
    public void prefetch(String arg) {
        if (m_memory.get(arg) != null) {
            return;
        }
        loadFile(arg, file -> {
            Bitmap bmp = decode(file);
            if (bmp != null) {
                m_memory.put(arg, bmp);
            }
        });
    }

    /** Loads the image for the argument and hands it to callback on the main thread. */
    public void load(final String arg, final int flags, final LoadCallback callback) {
        Bitmap cached = m_memory.get(arg);
        if (cached != null) {
            synchronized (m_latestByRequester) {
                m_latestByRequester.remove(flags);
            }
            callback.onResult(cached);
            return;
        }
        synchronized (m_latestByRequester) {
            m_latestByRequester.put(flags, arg);
        }
        loadFile(arg, file -> {
            final Bitmap bmp = decode(file);
            if (bmp != null) {
                m_memory.put(arg, bmp);
            }
            m_main.post(() -> {
                String latest;
                synchronized (m_latestByRequester) {
                    latest = m_latestByRequester.get(flags);
                    if (arg.equals(latest)) {
                        m_latestByRequester.remove(flags);
                    }
                }
                if (arg.equals(latest)) {
                    callback.onResult(bmp);
                }
            });
        });
    }

    public Bitmap cached(String arg) {
        return m_memory.get(arg);
    }

    private static Bitmap decode(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
