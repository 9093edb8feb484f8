package params;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import orders.OrderFieldType;

import zenralio.shared.activity.orders.ClickIgnoreWhilePendingListener;

/**
 * An order parameter edited as a date and a time: a date text (a tap opens a date picker) and a
 * time text (a tap opens the subclass's time picker). The subclass decides how the two texts are
 * stored and read back; this base shows a picked value and tells the listener about user changes.
 */
public abstract class DateTimeParamItem implements ClickIgnoreWhilePendingListener {

    /** The date part as the date text shows it. */
    public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public final Activity activity;
    public final View parentView;
    public final TextView timeView;
    private final TextView m_dateView;
    private final View m_pickerView;
    /** The latest date the date picker offers, in days from today; Integer.MAX_VALUE: no limit. */
    private final int m_maxDays;
    private final ClickIgnoreWhilePendingListener.ValueChangeListener m_listener;
    private boolean m_userEdited;
    private boolean m_readOnly;
    private boolean m_supported = true;
    private Dialog m_dialog;

    /**
     * @param dateViewId the date text inside parentView
     * @param pickerViewId the row part that holds the date and the time texts
     */
    public DateTimeParamItem(Activity activity, View parentView, int dateViewId, int pickerViewId, int maxDays,
                             ClickIgnoreWhilePendingListener.ValueChangeListener listener) {
        this.activity = activity;
        this.parentView = parentView;
        m_dateView = parentView.findViewById(dateViewId);
        m_pickerView = parentView.findViewById(pickerViewId);
        timeView = parentView.findViewById(getViewId());
        m_maxDays = maxDays;
        m_listener = listener;
        m_dateView.setOnClickListener(v -> showDatePicker());
        timeView.setOnClickListener(v -> showTimePicker());
    }

    /** True when the time of dt differs from the one in fromDate. */
    public abstract boolean isTimeChanged(Date dt, Calendar fromDate);

    /** The format of the time text. */
    public abstract DateFormat getDateFormat();

    public abstract void onCalendarChanged(Calendar calendar);

    /** Called when a picked value equals the current one. */
    public abstract void onNoOp();

    public abstract OrderFieldType getFieldType();

    /** The stored form of the value. */
    public abstract String getValueText();

    /** The time text's view id. */
    public abstract int getViewId();

    /** The value the texts show, or null when they show none. */
    public abstract Calendar getCalendarValue();

    public abstract void onCalendarObject(Object calendar);

    public abstract AlertDialog createTimePickerDialog(Context context, Date time, boolean alwaysUse24HourFormat);

    /** Fills the field from an order being modified. */
    public abstract void setFromOrder(Object order);

    /** Re-reads whether the order allows this field. */
    public abstract void updateSupport();

    public abstract void refreshTextColor();

    public abstract void onToggle(boolean isEnabled);

    public TextView getDateView() {
        return m_dateView;
    }

    public ClickIgnoreWhilePendingListener.ValueChangeListener getListener() {
        return m_listener;
    }

    @Override
    public View rootView() {
        return parentView;
    }

    /** The row of the item. */
    public View getView() {
        return parentView;
    }

    /** The chosen date and time, or null. */
    public Calendar getValue() {
        return getCalendarValue();
    }

    @Override
    public boolean isModified() {
        return isUserEdited();
    }

    /** An item that is not enabled cannot be changed. */
    public void setEnabled(boolean enabled) {
        setReadOnly(!enabled);
    }

    /** Sets the item from a value the user chose. */
    public void applyValue(Object value) {
        setValue(value);
    }

    /** The item's display flags; none by default. */
    public int getFlags() {
        return 0;
    }

    public boolean isUserEdited() {
        return m_userEdited;
    }

    public void setUserEdited(boolean userEdited) {
        m_userEdited = userEdited;
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        m_readOnly = readOnly;
        refreshTextColor();
    }

    public boolean isSupported() {
        return m_supported;
    }

    /** An unsupported field hides its date and time texts. */
    public void setSupported(boolean supported) {
        m_supported = supported;
        if (m_pickerView != null) {
            m_pickerView.setVisibility(supported ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the date of dt in the date text and its time in the time text. */
    public void updateDisplay(Date date) {
        m_dateView.setText(DATE_FORMAT.format(date));
        timeView.setText(getDateFormat().format(date));
    }

    public void applyDate(Date dt) {
        updateDisplay(dt);
    }

    /** Shows a Calendar value. */
    public void setValue(Object value) {
        applyDate(((Calendar) value).getTime());
    }

    /**
     * Takes a picked time when it differs from the shown one; false (and onNoOp) when it is the
     * same. kind tells where the time came from (1: the time picker).
     */
    public boolean setTimeIfValid(Date dt, int kind) {
        Calendar current = getCalendarValue();
        if (current != null && !isTimeChanged(dt, current)) {
            onNoOp();
            return false;
        }
        Calendar picked = Calendar.getInstance();
        picked.setTime(dt);
        onCalendarObject(picked);
        return true;
    }

    /** The value in the form a later applyInput/setFromString reads back (saved screen state). */
    public String getSavedValue() {
        return getValueText();
    }

    /** Closes an open picker and stops listening to taps; the screen is going away. */
    public void release() {
        if (m_dialog != null) {
            m_dialog.dismiss();
            m_dialog = null;
        }
        m_dateView.setOnClickListener(null);
        timeView.setOnClickListener(null);
    }

    private Calendar shownOrNow() {
        Calendar shown = getCalendarValue();
        return shown != null ? shown : Calendar.getInstance();
    }

    private void showDatePicker() {
        if (m_readOnly || !m_supported) {
            return;
        }
        final Calendar shown = shownOrNow();
        DatePickerDialog dialog = new DatePickerDialog(activity, (picker, year, month, day) -> {
            Calendar picked = (Calendar) shown.clone();
            picked.set(year, month, day);
            if (picked.equals(getCalendarValue())) {
                onNoOp();
                return;
            }
            onCalendarObject(picked);
            setUserEdited(true);
            applyDate(picked.getTime());
            m_listener.onValueChanged(this, getCalendarValue());
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(startOfToday());
        if (m_maxDays != Integer.MAX_VALUE) {
            dialog.getDatePicker().setMaxDate(startOfToday() + m_maxDays * 86400000L);
        }
        m_dialog = dialog;
        dialog.show();
    }

    private void showTimePicker() {
        if (m_readOnly || !m_supported) {
            return;
        }
        AlertDialog dialog = createTimePickerDialog(activity, shownOrNow().getTime(),
                android.text.format.DateFormat.is24HourFormat(activity));
        m_dialog = dialog;
        dialog.show();
    }

    private static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
