/*
 * Builds a custom bottom bar from an inflated layout holding a message, an action button, an
 * optional icon tinted to the text color and an optional copy button. make picks the layout and
 * which of the two buttons carries the action, and the setters that return this fill in text and
 * click handlers afterwards. Each click handler runs its work and then dismisses the bar. show()
 * refuses to display when the feature flag is off, or when copying is enabled and the copy text is
 * non-empty and already on the clipboard. ScaleContentCallback animates the content by vertical
 * scale on the way in and out.
 */
package zenralio.shared.ui.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import clipboard.ClipboardUtil;

import strings.StringUtils;

import control.FeatureFlags;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

/**
 * Snackbar with a message, an action button, a clickable icon and an optional copy button.
 */
public class ActionSnackbar extends BaseTransientBottomBar<ActionSnackbar> {
    /**
     * Set by setCopyAction and read by show() to decide whether the bar is worth showing at all.
     */
    public boolean copyEnabled;
    public String copyText;
    /**
     * Either the left or the right button view id, fixed in make and used by setAction.
     */
    public final int actionButtonId;

    /**
     * The view is inflated with attachToRoot false because the bar places its content view itself;
     * parent is still passed so the layout params come from it.
     */
    public static ActionSnackbar make(ViewGroup parent, int duration, boolean hasIcon, boolean leftHandButton) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layoutId = hasIcon
                ? LayoutIds.snackbar_with_icon
                : LayoutIds.snackbar_plain;
        int actionButtonId = leftHandButton ? ViewIds.snackbar_left_button : ViewIds.snackbar_right_button;
        final View snackbarView = inflater.inflate(layoutId, parent, false);

        // Ensure icon color mirrors the text color.
        if (hasIcon)
            ((ImageView) snackbarView.findViewById(ViewIds.snackbar_icon)).setImageTintList(((TextView) snackbarView.findViewById(ViewIds.snackbar_text)).getTextColors());

        // The callback keeps the content view so the scale animations act on the inflated layout
        // rather than on the bar's outer view.
        ScaleContentCallback contentViewCallback = new ScaleContentCallback(snackbarView);
        ActionSnackbar snackbar = new ActionSnackbar(parent, snackbarView, contentViewCallback, actionButtonId);

        // Ensure that Snackbar takes all available space.
        snackbar.getView().setPadding(0, 0, 0, 0);
        snackbar.setDuration(duration);

        return snackbar;
    }

    public ActionSnackbar(ViewGroup parent, View content, ContentViewCallback contentViewCallback, int actionButtonId) {
        super(parent, content, contentViewCallback);
        this.actionButtonId = actionButtonId;
    }

    /**
     * If the listener throws, dismiss() is never reached and the bar stays up.
     */
    public final void onActionClicked(View.OnClickListener listener, View v) {
        listener.onClick(v);
        dismiss();
    }

    /**
     * v is not read; the string is copied and the bar closes.
     */
    public final void onCopyClicked(String str, View v) {
        ClipboardUtil.copy(str);
        dismiss();
    }

    /**
     * The action button starts hidden in the layout as far as this method is concerned, so it is
     * made visible here; the wrapped listener also dismisses the bar after the caller's handler
     * runs.
     */
    public ActionSnackbar setAction(CharSequence text, View.OnClickListener listener) {
        final Button button = getView().findViewById(actionButtonId);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public ActionSnackbar setIconAction(View.OnClickListener listener) {
        ImageView icon = getView().findViewById(ViewIds.snackbar_icon);
        icon.setOnClickListener(v -> onActionClicked(listener, v));
        return this;
    }

    /**
     * The flag and text are stored even when the layout has no right button, so show() still
     * applies its clipboard check. The copy button is always the right button, whatever make chose
     * for the action. Passing false does not hide a button shown by an earlier call.
     */
    public ActionSnackbar setCopyAction(boolean copyEnabled, String copyText) {
        this.copyEnabled = copyEnabled;
        this.copyText = copyText;
        final View button = getView().findViewById(ViewIds.snackbar_right_button);
        if (copyEnabled && button != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(v -> onCopyClicked(copyText, v));
        }
        return this;
    }

    public ActionSnackbar setMessage(CharSequence text) {
        TextView snackbarTextView = getView().findViewById(ViewIds.snackbar_text);
        snackbarTextView.setText(text);
        return this;
    }

    @Override
    public void show() {
        // Example: with copy enabled and copyText "abc" already on the clipboard, all three inner
        // negations are false, so super.show() is skipped; with copy disabled the bar shows
        // whenever the flag allows.
        if (FeatureFlags.SHOW_SNACKBARS.isEnabled(true) && (!copyEnabled || !StringUtils.isNotEmpty(copyText) || !ClipboardUtil.isInClipboard(copyText))) {
            super.show();
        }
    }

    public static int DEFAULT_DURATION = 5000;

    /**
     * Grows the content from zero height on entry and shrinks it to zero on exit, leaving the
     * slide handled by the base class.
     */
    public static class ScaleContentCallback implements ContentViewCallback {
        public View view;

        public ScaleContentCallback(View view) {
            this.view = view;
        }

        public final void relayout() {
            view.requestLayout();
        }

        @Override
        public void animateContentIn(int delay, int duration) {
            // Scale is forced to 0 first so the grow-in always starts collapsed; a layout request
            // runs once the animation ends.
            ViewCompat.setScaleY(view, 0f);
            ViewCompat.animate(view)
                .scaleY(1f)
                .setDuration(duration)
                .setStartDelay(delay)
                .withEndAction(this::relayout);
        }

        @Override
        public void animateContentOut(int delay, int duration) {
            // Scale is forced back to 1 so the shrink starts from full size even if an earlier
            // animation was cut short.
            ViewCompat.setScaleY(view, 1f);
            ViewCompat.animate(view).scaleY(0f).setDuration(duration).setStartDelay(delay);
        }
   }
}
