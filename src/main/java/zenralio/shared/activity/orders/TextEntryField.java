/*
 * Keeps one ticket value in two views, only one of them shown: an edit box when the field has no
 * choices, a tappable value view when it has. Program writes go through applyValue, which sets
 * both views' text while m_applying is set so the watcher doesn't report them as user edits.
 * Typing or picking a choice goes through userChanged, which marks the field edited, stores the
 * value and tells the listener.
 */
package zenralio.shared.activity.orders;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text entry of the order ticket: typed in its edit box, or, when it has choices, picked from
 * them by tapping its value. Each change by the user sets the value and tells the listener.
 */
public abstract class TextEntryField extends EntryField {

    public final TextView labelView;
    public final TextView valueView;
    public final EditText editText;
    /**
     * True only inside applyValue; setText calls afterTextChanged on the same thread before
     * returning, so the watcher sees the flag and ignores that text.
     */
    private boolean m_applying;

    public TextEntryField(EntryHost host, List selectables, View viewHolder, int labelId, int valueId, int editTextId,
                          EntryField.Listener listener) {
        super(new EntryFieldBuilder()
                .activity(host.getActivity())
                .items(selectables != null ? selectables : new ArrayList())
                .view(viewHolder)
                .labelId(labelId)
                .build(listener));
        labelView = viewHolder.findViewById(labelId);
        valueView = viewHolder.findViewById(valueId);
        editText = viewHolder.findViewById(editTextId);
        // Decided once here: later changes to the items don't switch which view is shown.
        final boolean hasChoices = !getItems().isEmpty();
        if (editText != null) {
            editText.setVisibility(hasChoices ? View.GONE : View.VISIBLE);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!m_applying) {
                        // The whole current text is parsed on each edit, so every keystroke sets
                        // the value and notifies the listener.
                        userChanged(parseValue(s.toString()));
                    }
                }
            });
        }
        if (valueView != null) {
            valueView.setVisibility(hasChoices ? View.VISIBLE : View.GONE);
            valueView.setOnClickListener(v -> showChoices());
        }
    }

    /** The text a value is shown as. */
    public abstract String formatValue(Object value);

    @Override
    public String formatForDisplay(Object value) {
        return formatValue(value);
    }

    /** The value as text, or null when there is none. */
    public String getValueText() {
        Object value = getValue();
        return value == null ? null : formatValue(value);
    }

    @Override
    public void applyValue(Object value) {
        // Null shows as empty text, so formatValue is only called with a value.
        String text = value == null ? "" : formatValue(value);
        m_applying = true;
        try {
            if (editText != null) {
                editText.setText(text);
            }
            if (valueView != null) {
                valueView.setText(text);
            }
        } finally {
            // Cleared in finally so a throwing setText can't leave the watcher ignoring all later
            // typing.
            m_applying = false;
        }
    }

    @Override
    public void updateEnabledState() {
        // A locked field stays disabled even when editable.
        boolean enabled = isEditable() && !isLocked();
        if (editText != null) {
            editText.setEnabled(enabled);
        }
        if (valueView != null) {
            valueView.setEnabled(enabled);
        }
    }

    /**
     * Set by the first user change and not cleared in this class; writes through applyValue leave
     * it unchanged.
     */
    private boolean m_edited;

    @Override
    public boolean wasEdited() {
        return m_edited;
    }

    private void userChanged(Object value) {
        m_edited = true;
        setValue(value);
        if (getListener() != null) {
            getListener().onValueChanged(this, value);
        }
    }

    /** The choices, in a list to pick one from (while the entry can be changed). */
    private void showChoices() {
        final List items = getItems();
        // Tapping does nothing without choices or while the field is disabled, matching
        // updateEnabledState.
        if (items.isEmpty() || !isEditable() || isLocked()) {
            return;
        }
        final CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = formatValue(items.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setItems(labels, (dialog, which) -> {
                    Object picked = items.get(which);
                    // For items [A, B, C], tapping the second row gives which = 1: B's text is
                    // shown first (the watcher stays quiet), then userChanged stores B and tells
                    // the listener.
                    applyValue(picked);
                    userChanged(picked);
                })
                .show();
    }
}
