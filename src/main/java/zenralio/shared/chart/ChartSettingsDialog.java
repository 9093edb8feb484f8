/*
 * Builds a settings dialog whose content is rebuilt by refresh() from two flags, the page and the
 * orientation, with no layout file. The main page lists ChartChoice radio buttons checked from the
 * adapter's period, plus a label that switches to the time zone page. The time zone page lists
 * ChartOption buttons checked from the user's storage. A choice on either page takes effect at
 * once and dismisses the dialog.
 */
package zenralio.shared.chart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import control.Record;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartTimeZoneType;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The chart's settings: the period of the price history (main page) and the time zone the chart's
 * times are shown in (time zone page). A period choice asks that period's history; a time zone
 * choice is stored in the user's storage and broadcast as "zenralio.CHART_TIME_ZONE_SET_BY_USER".
 */
public class ChartSettingsDialog extends Dialog {

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app with this exact
     * action get it.
     */
    public static final String TIME_ZONE_SET_BY_USER = "zenralio.CHART_TIME_ZONE_SET_BY_USER";

    /** The periods the chart shows. */
    public enum ChartChoice {
        ONE_DAY("1D"),
        FIVE_DAYS("5D"),
        ONE_MONTH("1M"),
        ONE_YEAR("1Y");

        private final String m_period;

        ChartChoice(String period) {
            m_period = period;
        }

        public String period() {
            return m_period;
        }

        public String getLabel() {
            return m_period;
        }

        /**
         * A period that matches no choice, null included, selects ONE_DAY, so the main page always
         * has one button checked.
         */
        public static ChartChoice fromPeriod(String period) {
            for (ChartChoice c : values()) {
                if (c.m_period.equals(period)) {
                    return c;
                }
            }
            return ONE_DAY;
        }
    }

    /** The time zones the chart's times can be shown in. */
    public enum ChartOption {
        EXCHANGE_TIME_ZONE(ChartTimeZoneType.EXCHANGE, R.string.chart_time_zone_exchange),
        LOCAL_TIME_ZONE(ChartTimeZoneType.LOCAL, R.string.chart_time_zone_local);

        private final ChartTimeZoneType m_type;
        private final int m_labelId;

        ChartOption(ChartTimeZoneType type, int labelId) {
            m_type = type;
            m_labelId = labelId;
        }

        public String code() {
            return m_type.getId();
        }

        public String getLabel() {
            return AndroidResources.getString(m_labelId);
        }

        /**
         * A code matching no option falls back to LOCAL_TIME_ZONE.
         */
        public static ChartOption fromCode(String code) {
            for (ChartOption o : values()) {
                if (o.code().equals(code)) {
                    return o;
                }
            }
            return LOCAL_TIME_ZONE;
        }
    }

    private final Activity m_activity;
    private final ChartAdapter m_adapter;
    private final Record m_record;
    private final BaseSubscription m_subscription;
    private boolean m_landscape;
    /**
     * Picks the page refresh() draws; it is cleared only when a zone is chosen, so dismissing
     * without a choice shows the time zone page again on the next refresh.
     */
    private boolean m_timeZonePage;
    private final LinearLayout m_content;

    public ChartSettingsDialog(Activity activity, ChartAdapter adapter, Record record, BaseSubscription subscription, boolean landscape) {
        super(activity);
        m_activity = activity;
        m_adapter = adapter;
        m_record = record;
        m_subscription = subscription;
        m_landscape = landscape;
        setTitle(R.string.chart_settings_title);
        m_content = new LinearLayout(activity);
        m_content.setOrientation(LinearLayout.VERTICAL);
        setContentView(m_content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Builds the first page at once, so the dialog has content before it is first shown.
        refresh();
    }

    public boolean isTimeZonePage() {
        return m_timeZonePage;
    }

    /** Shows the time zone page. */
    public void openTimeZoneSettingsPage() {
        m_timeZonePage = true;
        refresh();
    }

    /** The orientation changed: the page is laid out again. */
    public void refreshLayout() {
        // The orientation is read again from the activity's configuration rather than kept from
        // the constructor argument.
        m_landscape = m_activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        refresh();
    }

    /** Shows the current choices of the page. */
    public void refresh() {
        // Each refresh starts from empty, so no buttons from the previous page or orientation
        // remain.
        m_content.removeAllViews();
        // In landscape the header or label sits to the left of the buttons instead of above them.
        m_content.setOrientation(m_landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Buttons inside a RadioGroup uncheck each other, so only one stays checked when the user
        // taps another.
        RadioGroup group = new RadioGroup(m_activity);
        if (m_timeZonePage) {
            TextView header = new TextView(m_activity);
            header.setId(R.id.time_zone_header);
            header.setText(R.string.chart_time_zone);
            m_content.addView(header);
            UserPersistentStorage storage = UserPersistentStorage.instance();
            // Without storage the lookup gets null and falls back like any unknown code.
            ChartOption current = ChartOption.fromCode(storage != null ? storage.getChartTimeZoneTypeId() : null);
            for (ChartOption option : ChartOption.values()) {
                RadioButton button = new RadioButton(m_activity);
                // Only the time zone buttons get fixed ids; the period buttons have none.
                button.setId(option == ChartOption.EXCHANGE_TIME_ZONE ? R.id.time_zone_exchange_radio : R.id.time_zone_local_radio);
                button.setText(option.getLabel());
                button.setChecked(option == current);
                button.setOnClickListener(v -> onTimeZoneChosen(option));
                group.addView(button);
            }
        } else {
            // The adapter's current period decides which button starts checked; for example a
            // period of "5D" checks FIVE_DAYS.
            ChartChoice current = ChartChoice.fromPeriod(m_adapter.period());
            for (ChartChoice choice : ChartChoice.values()) {
                RadioButton button = new RadioButton(m_activity);
                button.setText(choice.getLabel());
                button.setChecked(choice == current);
                button.setOnClickListener(v -> onPeriodChosen(choice));
                group.addView(button);
            }
            TextView timeZone = new TextView(m_activity);
            timeZone.setId(R.id.time_zone_exchange_label);
            timeZone.setText(R.string.chart_time_zone);
            timeZone.setOnClickListener(v -> openTimeZoneSettingsPage());
            m_content.addView(timeZone);
        }
        // The group is added last, so the header or label always comes first.
        m_content.addView(group);
    }

    private void onPeriodChosen(ChartChoice choice) {
        // Choosing the period already shown still calls setPeriod and closes the dialog.
        m_adapter.setPeriod(choice.period());
        dismiss();
    }

    private void onTimeZoneChosen(ChartOption option) {
        UserPersistentStorage storage = UserPersistentStorage.instance();
        if (storage != null) {
            // Without storage the choice is not saved, but the broadcast is still sent.
            storage.setChartTimeZoneTypeId(option.code());
        }
        LocalBroadcastManager.getInstance(m_activity).sendBroadcast(new Intent(TIME_ZONE_SET_BY_USER));
        // Going back to the main page means the next refresh of this dialog starts there.
        m_timeZonePage = false;
        dismiss();
    }

    public Record record() {
        return m_record;
    }

    public BaseSubscription subscription() {
        return m_subscription;
    }
}
