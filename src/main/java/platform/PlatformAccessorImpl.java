package platform;

import android.content.Context;

/** Gives feature checks access to the platform: the application context. */
public class PlatformAccessorImpl {
    private final Context m_context;

    public PlatformAccessorImpl(Context context) {
        m_context = context;
    }

    public Context context() { return m_context; }
    public Context getContext() { return m_context; }
}
