/*
 * Binds a SwitchCompat and its surrounding row to an entry field whose Boolean value is the
 * switch's checked state. A user change, either pressing the switch or tapping the row, sets the
 * value and reports it to the listener's onSwitchChanged while the listening flag is on.
 * setValueSafely turns that flag off during a programmatic set and then turns it back on. Text
 * conversion uses the data holder's true and false texts, with Boolean.parseBoolean as the
 * fallback.
 */
package zenralio.shared.activity.orders;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import strings.StringUtils;

public abstract class SwitchEntryField extends EntryField {

    public final SwitchCompat switchView;
    public final View rowView;
    /**
     * Both click paths check this flag before notifying, and setValueSafely clears it temporarily.
     */
    public boolean listening = true;


    public SwitchEntryField(EntryHost host, int viewId, int rowId, int switchId, int labelId, EntryField.Listener listener) {
        // Looks up the container view by viewId in the host, then builds the field on it.
        this(host, host.findViewById(viewId), rowId, switchId, labelId, listener);
    }

    public SwitchEntryField(EntryHost host, View container, int rowId, int switchId, int labelId, EntryField.Listener listener) {
        super(new EntryFieldBuilder()
                .activity(host.getActivity())
                .items(new ArrayList())
                .view(container)
                .switchId(switchId)
                .labelId(labelId)
                .build(listener));
        // The switch and the row are looked up inside the field's own view, so both ids must
        // belong to that container.
        switchView = (SwitchCompat) getView().findViewById(switchId);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking isPressed ignores changes made in code, such as setChecked in the row
                // handler or setSwitchChecked, so those changes are not reported a second time
                // here.
                if (compoundButton.isPressed()) {
                    setValue(b);
                    if(listening) {
                        getListener().onSwitchChanged(SwitchEntryField.this, b);
                    }
                }
            }
        });

        rowView = getView().findViewById(rowId);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap flips the switch itself, because the switch listener above ignores
                // this programmatic change, and then sets and reports the value.
                boolean checked = !switchView.isChecked();
                switchView.setChecked(checked);
                setValue(checked);
                if (listening) {
                    getListener().onSwitchChanged(SwitchEntryField.this, checked);
                }
            }
        });
    }

    @Override
    public String formatForDisplay(Object object) {
        return toText((Boolean) object);
    }

    public String toText(Boolean b) {
        // Anything other than Boolean.TRUE, null included, becomes the false text.
        return StringUtils.isEqualObject(Boolean.TRUE, b)
                ? OrderEntryDataHolder.TRUE_TEXT
                : OrderEntryDataHolder.FALSE_TEXT;
    }

    @Override
    public Boolean getValue() {
        // The switch's checked state, not any stored field value, is what getValue reports.
        return switchView.isChecked();
    }

    public void setValueSafely(Object value) {
        disableListener();
        if (value instanceof Boolean) {
            setValue((Boolean) value);
        } else {
            // A non-Boolean value is converted through its text, so "true" or the holder's true
            // text turns the switch on, and a null value gives false.
            setValue(value != null ? parseValue(value.toString()).booleanValue() : false);
        }
        enableListener();
    }

    @Override
    public Boolean parseValue(String value) {
        // After the holder's texts, Boolean.parseBoolean accepts only "true", ignoring case, so
        // any unrecognized text becomes false.
        if (StringUtils.isEqual(value, OrderEntryDataHolder.TRUE_TEXT)) {
            return Boolean.TRUE;
        } else if (StringUtils.isEqual(value, OrderEntryDataHolder.FALSE_TEXT)) {
            return Boolean.FALSE;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    public void disableListener() {
        listening = false;
    }

    public void enableListener() {
        listening = true;
    }

    @Override
    public void updateEnabledState() {
        // A locked field is disabled whether or not it is editable, and the switch and the row
        // always share the same state.
        boolean enabled = this.isLocked() ? false : this.isEditable();
        switchView.setEnabled(enabled);
        rowView.setEnabled(enabled);
    }

    public void setSwitchChecked(Boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    @Override
    public void applyValue(Object object) {
        // Only moves the switch, and since that change is not a press, it triggers no listener
        // notification.
        setSwitchChecked((Boolean) object);
    }
}
