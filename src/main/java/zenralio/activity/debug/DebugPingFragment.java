/*
 * A debug page that drives a PingSubscription: the start button reads an interval in seconds from
 * a text field and starts pinging, and the stop button stops it. status and statsUpdated write
 * text into views captured in onCreateViewGuarded, so they may only be called after that method
 * has run. formatStats turns the subscription's PingStats into a multi-line summary.
 */
package zenralio.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

import ping.PingSubscription;

public class DebugPingFragment extends BaseFragment<PingSubscription> {

    private TextView m_status;
    private TextView m_stats;
    private EditText m_pingInterval;

    @Override
    public PingSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        // Each call makes a new PingSubscription.
        return new PingSubscription();
    }

    @Override
    public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
        // The subscription is obtained at creation, before any click handler calls
        // getSubscription.
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.debug_ping_fragment, container, false);

        Button startButton = ret.findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2000 ms is used when the text does not parse as a number; for example, empty or
                // "abc" gives 2000, "3" gives 3000, and "0.5" gives 500, which the clamp below
                // raises to 1000.
                long intervalMillis = 2_000L;
                try {
                    intervalMillis = (long) (Double.parseDouble(m_pingInterval.getText().toString()) * 1000.0);
                } catch (NumberFormatException ignored) {}
                // Intervals under one second are raised to 1000 ms.
                long finalIntervalMillis = Math.max(intervalMillis, 1_000L);
                getSubscription().startPing(finalIntervalMillis);
            }
        });
        Button stopButton = ret.findViewById(R.id.stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubscription().stopPing();
            }
        });
        // These views are kept for status and statsUpdated to update later.
        m_status = ret.findViewById(R.id.status);
        m_stats = ret.findViewById(R.id.stats_data);
        m_pingInterval = ret.findViewById(R.id.ping_interval_text);
        return ret;
    }

    public void status(String status) {
        m_status.setText(status);
    }

    public void statsUpdated(PingSubscription.PingStats stats) {
        m_stats.setText(formatStats(stats));
    }

    private String formatStats(PingSubscription.PingStats stats) {
        // The times are printed as given, followed by a "ms" label.
        return
            "Msg processed: " + stats.getProcessedCount() + "\n\n"
            +"Average time: " + stats.getAverageTime() + " ms\n"
            +"Fastest time: " + stats.getFastestTime() + " ms\n"
            +"Slowest time: " + stats.getSlowestTime() + " ms \n"
            +"Last time: " + stats.getLastTime() + " ms \n";
    }

    @Override
    public String toString() {
        // Tab title in DebugActivity's pager.
        return "Ping";
    }
}
