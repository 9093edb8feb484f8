/*
 * Abstract panel that binds an optional text field, cancel and OK buttons and a container of wheel
 * views found under a root view. Subclasses create the wheels, parse submitted text, and react to
 * confirm, cancel and wheel changes. The Enter key, the IME done action and both buttons all pass
 * the field's text to onSubmit first; a button click then calls onConfirm or onCancel. setupWheels
 * must run before the wheels are used, and each call replaces the previous wheels.
 */
package zenralio.shared.ui.component;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import app.resources.ids.ViewIds;

/**
 * Wheel view picker panel
 */
public abstract class WheelPickerPanel {
    public final ViewGroup root;
    public EditText editText;
    public ViewGroup wheelContainer;
    public final StringBuffer textBuffer = new StringBuffer();

    /**
     * Every click submits the typed text first, so it is applied even when cancelling; other ids
     * only submit.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitInput();
            if (v.getId() == ViewIds.button_ok) {
                onConfirm();
            } else if (v.getId() == ViewIds.button_cancel) {
                onCancel();
            }
        }
    };

    /**
     * One listener is shared by all wheels and ignores which wheel moved and its values.
     */
    public final OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
        @Override
        public void onWheelChanged(WheelView wheel, int prevValue, int curValue) {
            WheelPickerPanel.this.onWheelChanged();
        }
    };

    public WheelPickerPanel(ViewGroup root) {
        this.root = root;
        editText = root.findViewById(ViewIds.picker_input);
        // Unlike editText, wheelContainer is not null-checked, so setupWheels, refreshWheels and
        // resetWheels need it in the root.
        wheelContainer = root.findViewById(ViewIds.wheel_container);
        if (editText != null) {
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is consumed; every other key and event is left to
                    // the default handling.
                    if (v.getId() == ViewIds.picker_input && event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                BaseUIUtil.hideKeyboard(root.getContext(), editText.getWindowToken());
                                submitInput();
                                return true;
                        }
                    }
                    return false;
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The done action hides the keyboard before submitting, the same as Enter.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        BaseUIUtil.hideKeyboard(root.getContext(), editText.getWindowToken());
                        submitInput();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * One wheel is created per adapter, in argument order; removeAllViews first lets repeated
     * calls replace the wheels. configureEditText runs again on every call.
     */
    public void setupWheels(WheelPickerConfig config, SelectionModel... adapters) {
        if (editText != null) {
            configureEditText(editText);
        }
        bindButton(config.getCancelText(), ViewIds.button_cancel);
        bindButton(config.getConfirmText(), ViewIds.button_ok);
        wheelContainer.removeAllViews();
        for (SelectionModel adapter : adapters) {
            WheelView view = createWheel();
            view.setAdapter(adapter);
            view.setVisibleItems(config.getVisibleItems());
            // The shared listener is attached to every new wheel.
            view.addScrollListener(wheelChangeListener);
            wheelContainer.addView(view);
        }
    }

    public void submitInput() {
        if (editText != null) {
            onSubmit(editText.getText());
        }
    }

    public abstract void configureEditText(final EditText editText);

    public abstract WheelView createWheel();

    public abstract void onSubmit(CharSequence value);

    public abstract void onConfirm();

    public abstract void onCancel();

    public abstract Object getValue();

    public StringBuffer getTextBuffer() {
        return textBuffer;
    }

    public void setEditTextContent(CharSequence value) {
        if (editText != null) {
            editText.setText(value);
        }
    }

    public abstract void onWheelChanged();

    public View findChild(int id) {
        return root.findViewById(id);
    }

    public ViewGroup getRoot() {
        return root;
    }

    /** Lets go of what the panel holds outside itself (subscriptions); the plain panel holds nothing. */
    public void release() {
    }

    public ViewGroup getWheelContainer() {
        return wheelContainer;
    }

    public void setVisible(boolean visible) {
        BaseUIUtil.setVisible(getWheelContainer(), visible);
    }

    /**
     * Casts every child to WheelView, so the container must hold only wheels.
     */
    public void refreshWheels() {
        for (int i = 0; i < wheelContainer.getChildCount(); i++) {
            WheelView view = (WheelView) wheelContainer.getChildAt(i);
            view.resetScrollPosition();
        }
    }

    /**
     * Does the same as refreshWheels for every wheel.
     */
    public void resetWheels() {
        for (int i = 0; i < wheelContainer.getChildCount(); i++) {
            WheelView view = (WheelView) wheelContainer.getChildAt(i);
            view.resetScrollPosition();
        }
    }

    /**
     * A button missing from the root is skipped, so a panel may omit either button.
     */
    public final void bindButton(String label, int id) {
        Button view = root.findViewById(id);
        if (view != null) {
            view.setText(label);
            view.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * Immutable holder for the button labels and the number of visible rows per wheel.
     */
    public static class WheelPickerConfig {
        public final String cancelText;
        public final String confirmText;
        public final int visibleItems;

        public WheelPickerConfig(String cancelText, String confirmText, int visibleItems) {
            this.cancelText = cancelText;
            this.confirmText = confirmText;
            this.visibleItems = visibleItems;
        }

        public String getCancelText() {
            return cancelText;
        }

        public String getConfirmText() {
            return confirmText;
        }

        public int getVisibleItems() {
            return visibleItems;
        }
    }
}
