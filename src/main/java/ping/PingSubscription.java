/*
 * Repeats a ping request on the main looper at a set interval and collects the round-trip times of
 * the replies for the bound debug fragment. startPing resets the statistics and posts m_pingTask.
 * That task sends one request and reposts itself while m_running is set, and stopPing clears the
 * flag and removes any pending post. Each reply's time is measured from the elapsed-realtime clock
 * at send and added to PingStats on the main thread, and the fragment is then told. A failure only
 * shows a status line and adds no sample.
 */
package ping;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import control.AppConfig;
import messages.ApiError;
import messages.MessageType;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.debug.DebugPingFragment;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * Debug tool: sends a ping request to the server at a fixed interval and keeps the round-trip
 * times of the replies. The bound DebugPingFragment shows the status and the statistics.
 */
public class PingSubscription extends BaseSubscription {

    /** The message type of a ping request. */
    public static final String TYPE_PING = "PING";

    /** Round-trip statistics, all times in milliseconds. */
    public static class PingStats {
        private int m_processedCount;
        private long m_totalTime;
        private long m_fastestTime;
        private long m_slowestTime;
        private long m_lastTime;

        void add(long time) {
            m_processedCount++;
            m_totalTime += time;
            // The first sample is taken outright, because the field starts at 0 and min would keep
            // that 0. The slowest time can start from 0 because measured times are never negative.
            m_fastestTime = (m_processedCount == 1) ? time : Math.min(m_fastestTime, time);
            m_slowestTime = Math.max(m_slowestTime, time);
            m_lastTime = time;
        }

        public int getProcessedCount() {
            return m_processedCount;
        }

        public long getAverageTime() {
            // Integer division truncates: samples of 10 and 15 ms give 25 / 2 = 12. With no
            // samples it returns 0 instead of dividing by zero.
            return m_processedCount == 0 ? 0 : m_totalTime / m_processedCount;
        }

        public long getFastestTime() {
            return m_fastestTime;
        }

        public long getSlowestTime() {
            return m_slowestTime;
        }

        public long getLastTime() {
            return m_lastTime;
        }
    }

    /**
     * Replies are passed back through this main-looper handler, so stats and fragment updates
     * happen on the UI thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private PingStats m_stats = new PingStats();
    private long m_intervalMillis;
    private boolean m_running;

    private final Runnable m_pingTask = new Runnable() {
        @Override
        public void run() {
            // The flag check makes a run do nothing once stopped. Reposting after each send is
            // what keeps the loop going.
            if (m_running) {
                sendPing();
                m_handler.postDelayed(this, m_intervalMillis);
            }
        }
    };

    public PingSubscription() {
        super(new SubscriptionKey("PingSubscription"));
    }

    public PingStats stats() {
        return m_stats;
    }

    public boolean isRunning() {
        return m_running;
    }

    public void startPing(long intervalMillis) {
        // Stopping first removes any queued task, so a second start does not run two loops side by
        // side.
        stopPing();
        m_intervalMillis = intervalMillis;
        // Replies still in flight read m_stats when they are handled, so they add to this new
        // object.
        m_stats = new PingStats();
        m_running = true;
        status("Pinging every " + intervalMillis + " ms");
        // post, rather than a direct call, sends the first ping on the next main-loop pass.
        m_handler.post(m_pingTask);
    }

    public void stopPing() {
        if (m_running) {
            m_running = false;
            m_handler.removeCallbacks(m_pingTask);
            status("Stopped");
        }
    }

    private void sendPing() {
        // Elapsed realtime does not jump when the wall clock is changed, so the differences stay
        // valid.
        final long sent = SystemClock.elapsedRealtime();
        // A request that cannot be sent fails at once through onFailure.
        AppConfig.instance().sendRequest(new MessageType(TYPE_PING), new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                // The time is taken before posting, so the wait in the main-thread queue is not
                // counted.
                final long time = SystemClock.elapsedRealtime() - sent;
                m_handler.post(() -> {
                    m_stats.add(time);
                    final DebugPingFragment fragment = fragment();
                    if (fragment != null) {
                        fragment.statsUpdated(m_stats);
                    }
                });
            }

            @Override
            public void onFailure(String reason) {
                m_handler.post(() -> status("Ping failed: " + reason));
            }
        });
    }

    private void status(String status) {
        final DebugPingFragment fragment = fragment();
        // The status is skipped while the fragment has no view.
        if (fragment != null && fragment.getView() != null) {
            fragment.status(status);
        }
    }

    private DebugPingFragment fragment() {
        final BaseActivityCallbacks callbacks = getFragment();
        // Any other callbacks type, or none, gives null, and callers then skip the update.
        return callbacks instanceof DebugPingFragment ? (DebugPingFragment) callbacks : null;
    }

    @Override
    public void onDestroy() {
        // Stops the loop before the base teardown, so no task stays queued on the main looper.
        stopPing();
        super.onDestroy();
    }
}
