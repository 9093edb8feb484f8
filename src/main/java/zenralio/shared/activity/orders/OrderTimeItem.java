/*
 * Date-and-time field for an order that shows the today label for the current date and blank
 * placeholders when unset. Values come from the picker dialog, the clear button, a stored
 * "date|time|useDefault" string, an order preview or an account allocation. Each path sets the
 * texts, the useDefault flag or the enabled state. While useDefault is true, the views are
 * disabled and the clear button hidden. getCalendarValue and parseCalendar turn the shown text
 * back into a Calendar, giving null when either part fails to parse.
 */
package zenralio.shared.activity.orders;

import account.Account;
import account.AllocationDataHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import zenralio.shared.app.AbstractMarkerThree;
import zenralio.shared.ui.SecondsTimePickerDialog;
import zenralio.shared.util.BaseUIUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import orders.OrderFieldType;
import orders.OrderPreview;

import params.DateTimeParamItem;

import app.resources.ids.AttrIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.Logger;

public class OrderTimeItem extends DateTimeParamItem {
    public static final DateFormat TIME_FORMAT = DateFormat.getTimeInstance( DateFormat.MEDIUM);
    public static final String TODAY_TEXT = AndroidResources.getString(StringIds.today);
    public final OrderEntryMode orderEntry;
    public final String blankText;
    public boolean useDefault = true;
    public final View clearButton;

    public final int inactiveColor;
    public final int activeColor;

    /**
     * The picked hours, minutes and seconds are put on today's date. Only when setTimeIfValid
     * accepts the date is the item marked user-edited, shown and reported to the listener with the
     * parsed calendar.
     */
    public final SecondsTimePickerDialog.OnTimeSetListener timeSetListener = new SecondsTimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(int hourOfDay, int minute, int second) {
            Date date = new Date();
            date.setHours(hourOfDay);
            date.setMinutes(minute);
            date.setSeconds(second);
            if( setTimeIfValid(date, 1)) {
                setUserEdited( true );
                applyDate(date);
                ClickIgnoreWhilePendingListener.ValueChangeListener timeListener = getListener();
                timeListener.onValueChanged( OrderTimeItem.this, getCalendarValue());
            }
        }
    };

    public OrderTimeItem(OrderEntryMode orderEntry, Activity activity, View parentView, int index,
        int textId, ClickIgnoreWhilePendingListener.ValueChangeListener listener) {
        super( activity, parentView, index, textId, Integer.MAX_VALUE, listener );
        this.orderEntry = orderEntry;
        blankText = AndroidResources.getString(StringIds.blank_date);
        inactiveColor = BaseUIUtil.getCachedColor(activity, AttrIds.order_time_color);
        activeColor = BaseUIUtil.getCachedColor(activity, AttrIds.order_time_default_color);

        clearButton = parentView.findViewById( ViewIds.clear_time_button);
        // Clearing writes the blank placeholders and then notifies the listener with whatever
        // getCalendarValue parses from them.
        clearButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToBlank();
                ClickIgnoreWhilePendingListener.ValueChangeListener timeListener = getListener();
                timeListener.onValueChanged( OrderTimeItem.this, getCalendarValue());
            }
        });
    }

    @Override
    public boolean isTimeChanged( Date dt, Calendar fromDate) {
        return fromDate.get(Calendar.HOUR_OF_DAY) != dt.getHours()
                || fromDate.get(Calendar.MINUTE) != dt.getMinutes()
                || fromDate.get(Calendar.SECOND) != dt.getSeconds();
    }

    @Override
    public DateFormat getDateFormat() {
        return TIME_FORMAT;
    }

    @Override
    public void onCalendarChanged(Calendar calendar) {
    }

    @Override
    public void onNoOp() {
    }

    @Override
    public void updateDisplay(Date date) {
        if( DateUtils.isToday( date.getTime())) {
            getDateView().setText( StringIds.today);
        } else {
            super.updateDisplay( date);
        }
        // If a user edit left the time showing the blank-time placeholder, the flag is cleared and
        // the current time is applied. Clearing it first keeps applyDate from calling back into
        // this branch.
        if( isUserEdited() && timeView.getText().equals( AndroidResources.getString( StringIds.blank_time))) {
            setUserEdited( false );
            applyDate( Calendar.getInstance().getTime());
            clearButton.setVisibility(View.VISIBLE );
        }
    }

    @Override
    public void applyDate(Date dt) {
        super.applyDate(dt);
        // Mirrors updateDisplay for the date view: a user edit that leaves the blank date text
        // restores the current time. Because the flag is cleared before updateDisplay runs, the
        // two methods cannot call each other in a loop.
        if( isUserEdited() && getDateView().getText().equals(blankText)) {
            setUserEdited( false );
            updateDisplay( Calendar.getInstance().getTime());
            clearButton.setVisibility(View.VISIBLE );
        }
    }

    @Override
    public OrderFieldType getFieldType() {
        return BaseOrderEntryDataHolder.ORDER_TIME_FIELD;
    }

    @Override
    public String getValueText() {
        // Produces the form read by setFromString; for example, date "D", time "T" and useDefault
        // true give "D|T|true".
        return joinTimeParts(
            getDateView().getText().toString(), timeView.getText().toString(), useDefault);
    }
    @Override
    public int getViewId() {
        return ViewIds.order_time;
    }

    @Override
    public Calendar getCalendarValue() {
       return parseCalendar( getDateView().getText().toString(),
            timeView.getText().toString());
    }

    @Override
    public void onCalendarObject( Object calendar ) {
        onCalendarChanged( (Calendar) calendar );
    }

    @Override
    public AlertDialog createTimePickerDialog(Context context, Date time, boolean alwaysUse24HourFormat) {
        SecondsTimePickerDialog.OnTimeSetListener loc_listener = timeSetListener;
        return new SecondsTimePickerDialog(context, loc_listener,
                time.getHours(), time.getMinutes(), time.getSeconds(), alwaysUse24HourFormat ) {
                @Override
                public void dismiss() {
                    if (AbstractMarkerThree.isFinishing(context)) {
                        return;
                    }

                    super.dismiss();
                }

                @Override
                public void show() {
                    if (AbstractMarkerThree.isFinishing(context)) {
                        return;
                    }

                    super.show();
                }
            };
    }

    @Override
    public void setFromOrder( Object viewHolder ) {
        OrderPreview order = (OrderPreview) viewHolder;
        Object dateTimeValue = order.getTimeValue();
        if( dateTimeValue instanceof Long ) {
            long timeInMillis = (Long) dateTimeValue;
            if( 0 == timeInMillis){
                resetToBlank();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeInMillis);
                setCalendarValue(calendar);
            }
        } else if( dateTimeValue instanceof String ) {
            setFromString((String) dateTimeValue);
        } else {
            Object allocationValue = order.getAllocation();
            if( allocationValue != null ) {
                Account account = allocationValue instanceof Account
                    ? (Account) allocationValue
                    : AllocationDataHolder.findAccount( StringUtils.normalize(allocationValue.toString()) );
                if( account != null) {
                    applyAllocation(account);
                }
            }
        }
        refreshEnabledState();
    }

    @Override
    public void setValue( Object value ) {
        setCalendarValue( (Calendar) value );
    }

    public void setAllocationIfEmpty(Account account) {
        // isBlank tests for empty text, not for the placeholders that resetToBlank writes.
        if( isBlank() ) {
            applyAllocation( account );
            refreshEnabledState();
        }
    }

    // stored form: "date|time|useDefault"
    public static String joinTimeParts(String date, String time, boolean useDefault) {
        return date + "|" + time + "|" + Boolean.toString( useDefault );
    }

    @Override
    public void updateSupport() {
        setSupported( orderEntry.isManualOrderTimeSupported());
    }

    public void refreshEnabledState(){
        // Read-only items are left as they are. Otherwise the views are editable only while
        // useDefault is false, and setTextColorState receives true while useDefault is set.
        if( !isReadOnly()) {
            boolean newEditable = !useDefault;
            setTextColorState(!newEditable );
            getDateView().setEnabled( newEditable);
            timeView.setEnabled( newEditable);
        }
    }

    public void setTextColorState(boolean newEditable) {
        // true selects activeColor and false selects inactiveColor; the clear button's visibility
        // is recomputed too, since it depends on the same state.
        final int textColor = newEditable ? activeColor : inactiveColor;
        getDateView().setTextColor(textColor );
        timeView.setTextColor(textColor );
        updateClearVisibility();
    }

    public static Calendar parseCalendar(String datePart, String timePart ) {
        // Starts from the current date and time, and replaces the date only when the text is not
        // the today label. The time part then sets hour, minute and second, and milliseconds are
        // zeroed. Example: the today label with a time text parsing to 14:05:09 yields today at
        // 14:05:09.000. A failure in either parse returns null.
        Calendar loc_today = Calendar.getInstance();
        try {
            final boolean isDateToday = StringUtils.areEqual(datePart, TODAY_TEXT );
            if( !isDateToday ) {
                Date parsed = DATE_FORMAT.parse(datePart);
                loc_today.setTime( parsed);
            }
            Date parsed = TIME_FORMAT.parse(timePart);
            loc_today.set(Calendar.HOUR_OF_DAY, parsed.getHours());
            loc_today.set(Calendar.MINUTE, parsed.getMinutes());
            loc_today.set(Calendar.SECOND, parsed.getSeconds());
            loc_today.set(Calendar.MILLISECOND, 0);
            return loc_today;
        } catch (ParseException ex) {
            loc_today = null;
        }
        return loc_today;
    }

    public void applyAllocation(Account account) {
        // Only valid accounts change anything. A new order moves to the current time and leaves
        // default mode; an existing order still in default mode is blanked.
        if( Account.isValid( account) ){
            if( orderEntry.isNewOrder()) {
                setToCurrentTime();
                setNotDefault();
            } else if( useDefault ) {
                resetToBlank();
            }
        }
    }

    public Calendar parseValue( String stored ){
        // stored must contain at least one '|', since parts[1] is read.
        final String[] parts = splitTimeParts(stored);
        return parseCalendar(parts[0], parts[1]);
    }

    @Override
    public void refreshTextColor() {
        setTextColorState(isReadOnly());
    }

    public static String[] splitTimeParts(String stored) {
        // The -1 limit keeps trailing empty parts, so "D|T|" splits into three parts instead of
        // two.
        return stored.split("\\|", -1);
    }

    public Long getTimeMillisValue() {
        Calendar loc_today = getCalendarValue();
        return loc_today == null ? null : loc_today.getTimeInMillis();
    }

    public final boolean isBlank() {
        return StringUtils.isEmpty( timeView.getText().toString())
            && StringUtils.isEmpty( getDateView().getText().toString());
    }

    public void setNotDefault(){
        useDefault = false;
        refreshEnabledState();
    }

    public final void updateClearVisibility() {
        // The clear button shows only for an editable, non-default item whose date is not the
        // blank text.
        boolean visible = !isReadOnly() && !useDefault
            && !StringUtils.areEqual( blankText, getDateView().getText().toString() );
        BaseUIUtil.setVisible( clearButton, visible);
    }

    public final void setToCurrentTime() {
        setCalendarValue( Calendar.getInstance());
        clearButton.setVisibility(View.VISIBLE );
    }

    public void setCalendarValue(Calendar value) {
        if( null == value ){
            resetToBlank();
        } else {
            super.setValue( value );
        }
    }

    public final void resetToBlank() {
        timeView.setText( StringIds.blank_time);
        getDateView().setText( blankText);
        updateClearVisibility();
    }

    public void setFromString(String optValues) {
        // Empty input is ignored, and fewer than three parts is logged and leaves the views
        // unchanged. The third part counts as true only for "true" in any letter case; anything
        // else turns useDefault off. The enabled state is not refreshed here; setFromOrder does
        // that afterwards.
        if( StringUtils.isNotEmpty( optValues )) {
            String[] args = splitTimeParts(optValues);
            if( args.length < 3 ) {
                Logger.error("OrderParamItemOrderTime.setFromString wrong format:" + optValues);
                return;
            }
            getDateView().setText( args[0]);
            timeView.setText( args[1]);
            useDefault = Boolean.parseBoolean(args[2]);
        }
    }

    public void setDefault() {
        useDefault = true;
        refreshEnabledState();
    }

    @Override
    public void onToggle(boolean isEnabled) {
    }

    public void setToCurrentIfNew(  ) {
        // Acts only on existing orders still in default mode: it switches them to the current
        // time, leaves default mode and marks the item user-edited.
        if( ! orderEntry.isNewOrder( ) && useDefault) {
            setToCurrentTime();
            setNotDefault();
            setUserEdited( true );
        }
    }
}
