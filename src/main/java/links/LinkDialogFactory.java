package links;

import android.app.Activity;
import android.app.Dialog;

import dialogs.BaseDialog;

import html.HtmlUtils;

/**
 * Dialogs about the app's portal links.
 */
public final class LinkDialogFactory {

    private LinkDialogFactory() {
    }

    /** Tells that the links could not be loaded and offers to load them again. */
    public static Dialog createLinksDialog(Activity activity, Runnable retryAction, int dialogId) {
        BaseDialog dialog = new BaseDialog(activity, dialogId, true, true, HtmlUtils.resolve(HtmlUtils.retryTitle));
        dialog.setMessage(HtmlUtils.substitute(HtmlUtils.resolve(HtmlUtils.retryMessage), "${mobileTws}"));
        dialog.setPositiveButton(HtmlUtils.resolve(HtmlUtils.retryButton), retryAction);
        dialog.setNegativeButton(HtmlUtils.resolve(HtmlUtils.cancelButton), null);
        return dialog;
    }
}
