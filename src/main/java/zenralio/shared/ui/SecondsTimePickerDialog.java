/*
 * Shows hour, minute and second NumberPickers in one row, plus an AM/PM picker in 12-hour mode.
 * updateTime turns a 0-23 hour into the pickers' form and hourOfDay turns it back, so OK reports
 * the picked time as 0-23.
 */
package zenralio.shared.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import android.app.AlertDialog;

import java.util.Locale;

/**
 * A time picker with hours, minutes and seconds. The hours run 0-23, or 1-12 with AM/PM when the
 * 24-hour format is not used.
 */
public class SecondsTimePickerDialog extends AlertDialog {

    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute, int second);
    }

    private final NumberPicker m_hours;
    private final NumberPicker m_minutes;
    private final NumberPicker m_seconds;
    private final NumberPicker m_amPm;
    private final boolean m_is24Hour;

    public SecondsTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, int second,
                                   boolean is24HourView) {
        super(context);
        m_is24Hour = is24HourView;
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // In 12-hour mode the hours run 1-12, and midnight and noon both show 12.
        m_hours = picker(context, is24HourView ? 0 : 1, is24HourView ? 23 : 12);
        m_minutes = picker(context, 0, 59);
        m_seconds = picker(context, 0, 59);
        // Always made, so updateTime and hourOfDay can read it, but only added to the row in
        // 12-hour mode.
        m_amPm = picker(context, 0, 1);
        m_amPm.setDisplayedValues(new String[]{"AM", "PM"});
        row.addView(m_hours);
        row.addView(m_minutes);
        row.addView(m_seconds);
        if (!is24HourView) {
            row.addView(m_amPm);
        }
        setView(row);
        updateTime(hourOfDay, minute, second);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface dialog, int which) -> {
            if (listener != null) {
                // Reads the pickers when OK is tapped, not the constructor's arguments.
                listener.onTimeSet(hourOfDay(), m_minutes.getValue(), m_seconds.getValue());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface dialog, int which) -> cancel());
    }

    private static NumberPicker picker(Context context, int min, int max) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Two digits with Locale.US, so 5 shows as 05 in ASCII digits.
        picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        return picker;
    }

    public void updateTime(int hourOfDay, int minute, int second) {
        if (m_is24Hour) {
            m_hours.setValue(hourOfDay);
        } else {
            // For example 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
            final int hour12 = hourOfDay % 12;
            m_hours.setValue(hour12 == 0 ? 12 : hour12);
            m_amPm.setValue(hourOfDay >= 12 ? 1 : 0);
        }
        m_minutes.setValue(minute);
        m_seconds.setValue(second);
    }

    /** The picked hour, 0-23. */
    public int hourOfDay() {
        if (m_is24Hour) {
            return m_hours.getValue();
        }
        // The reverse: 12 AM gives 0, 12 PM gives 0 + 12 = 12, 7 PM gives 19.
        return m_hours.getValue() % 12 + (m_amPm.getValue() == 1 ? 12 : 0);
    }
}
