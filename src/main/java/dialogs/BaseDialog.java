package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A message dialog an activity shows by id: title, message and up to two buttons, each running an
 * action. The dismiss action runs whenever the dialog goes away.
 */
public class BaseDialog extends AlertDialog {

    /** Ids of the server prompts the user has answered (their dialog closed through a button). */
    private static final java.util.Set<String> s_closedPrompts = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public final int dialogId;
    public Runnable onDismissAction;

    public BaseDialog(Activity owner, int dialogId) {
        this(owner, dialogId, true, true, null);
    }

    public BaseDialog(Activity owner, int dialogId, boolean cancelable, boolean cancelOnTouchOutside, String title) {
        super(owner);
        this.dialogId = dialogId;
        setOwnerActivity(owner);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (title != null) {
            setTitle(title);
        }
        setOnDismissListener(d -> {
            Runnable r = onDismissAction;
            if (r != null) {
                r.run();
            }
        });
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setMessageResId(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setPositiveButton(String text, Runnable action) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, (d, which) -> run(action));
    }

    public void setNegativeButton(String text, Runnable action) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, (d, which) -> run(action));
    }

    public void setOnDismissAction(Runnable action) {
        onDismissAction = action;
    }

    public static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public static boolean isPromptClosed(String promptId) {
        return promptId != null && s_closedPrompts.contains(promptId);
    }

    public static void markPromptClosed(String promptId) {
        if (promptId != null) {
            s_closedPrompts.add(promptId);
        }
    }

    /** Tells dialogs of the same kind apart. */
    public String getDialogTag() {
        return "dialog-" + dialogId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
