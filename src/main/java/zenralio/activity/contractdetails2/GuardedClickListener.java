package zenralio.activity.contractdetails2;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets through one click of a quick series (a double tap runs the action once). */
public class GuardedClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;

    private final View.OnClickListener m_listener;
    private long m_lastClick;

    public GuardedClickListener(View.OnClickListener listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (m_lastClick != 0 && now - m_lastClick < MIN_INTERVAL_MS) {
            return;
        }
        m_lastClick = now;
        m_listener.onClick(v);
    }
}
