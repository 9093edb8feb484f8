package r7;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.AndroidResources;

import dialogs.ClipboardUtil;

/**
 * A prompt of a screen (by its dialog id): a message with up to three buttons, each running its
 * action and closing the prompt. A suppressible prompt is not shown once its id is suppressed.
 */
public class PromptDialog extends AlertDialog {
    private final int m_dialogId;
    private final boolean m_suppressible;
    private final TextView m_message;

    public PromptDialog(Context context, int dialogId, boolean cancelable, boolean suppressible) {
        super(context);
        m_dialogId = dialogId;
        m_suppressible = suppressible;
        setCancelable(cancelable);
        m_message = new TextView(context);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        m_message.setPadding(padding, padding, padding, 0);
        setView(m_message);
    }

    /** The view that shows the message. */
    public TextView messageView() {
        return m_message;
    }

    public void message(int resId) {
        m_message.setText(AndroidResources.getString(resId));
    }

    public void positiveButton(String text, Runnable action) {
        button(BUTTON_POSITIVE, text, action);
    }

    public void neutralButton(String text, Runnable action) {
        button(BUTTON_NEUTRAL, text, action);
    }

    public void negativeButton(String text, Runnable action) {
        button(BUTTON_NEGATIVE, text, action);
    }

    private void button(int which, String text, Runnable action) {
        setButton(which, text, (DialogInterface dialog, int w) -> {
            if (action != null) {
                action.run();
            }
        });
    }

    @Override
    public void show() {
        if (m_suppressible && ClipboardUtil.isSuppressed(m_dialogId)) {
            return;
        }
        super.show();
    }
}
