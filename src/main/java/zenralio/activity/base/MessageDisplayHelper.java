/*
 * Shows server messages, given as BottomSheetContent with optional item links, to the user.
 * showMessageWithPendingTasks is the widest entry point: a CQE task of type pending_portal_tasks
 * opens a pending-tasks bottom sheet and records when it was shown, while any message that is not
 * a CQE task goes to showMessage. showMessage picks an account-approved dialog for the
 * ACCOUNT_APPROVED display rule and a snackbar otherwise; the snackbar's layout and actions depend
 * on the item count and copy text, and it stays up indefinitely when any item links to the relogin
 * tool.
 */
package zenralio.activity.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;

import zenralio.activity.openaccount.AccountApprovedDialog;
import zenralio.app.R;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.ui.AlertDialogFragment;
import zenralio.shared.ui.component.ActionsBottomSheetFragment;
import zenralio.shared.ui.component.ActionSnackbar;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.MobileTool;

import java.util.List;

import app.bridge.SessionManager;

import app.remote.CqeManager;
import app.remote.CqeTask;

import ui.BottomSheetContent;
import ui.BottomSheetContent.MessageItem;

import utils.Logger;

import strings.StringUtils;

public abstract class MessageDisplayHelper {

    /**
     * True when at least one item's URL maps to MobileTool.RELOGIN_LIVE.
     */
    public static boolean anyRequiresRelogin(List<MessageItem> messageItem) {
        List<MessageItem> filtered = BaseUIUtil.filterListByPredicate(messageItem, (item) -> isReloginLiveUri(item));
        return Logger.hasItems(filtered);
    }

    /**
     * A URL that fails to parse or map is logged and leaves uri null, which is then compared with
     * RELOGIN_LIVE.
     */
    public static boolean isReloginLiveUri(MessageItem messageItem) {
        MobileTool uri = null;
        try {
            uri = MobileTool.getMobileToolByURI(Uri.parse(messageItem.getUrl()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return StringUtils.objectsEqual(uri, MobileTool.RELOGIN_LIVE);
    }

    public static void openMessageUrl(BottomSheetContent message, View view) {
        SessionManager.getInstance().openUrl(message.getUrl(), true);
    }

    public static void openItemUrl(MessageItem item, View view) {
        SessionManager.getInstance().openUrl(item.getUrl(), true);
    }

    public static void showMessageSheet(BaseActivity activity, BottomSheetContent message, View view) {
        ActionsBottomSheetFragment.Companion.show(activity, message);
    }

    /**
     * Reached from showMessage only for the ACCOUNT_APPROVED rule, yet it rechecks the rule and
     * falls back to the snackbar otherwise.
     */
    public static void showAccountApprovedDialog(BaseActivity activity, BottomSheetContent message) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if ("ACCOUNT_APPROVED".equalsIgnoreCase(message.getDisplayRule())) {
            List<MessageItem> messageItems = message.getItems();
            // Captions of the first two items, when present, are passed as the bundle's last two
            // texts and the first item's URL goes under the dialog's URL key; any missing item
            // gives null instead.
            int messageItemsLength = Logger.isNullOrEmpty(messageItems) ? 0 : messageItems.size();
            Bundle alertDialogBundle = AlertDialogFragment.createFragmentBundle(
                    0, null,
                    message.getMessage(),
                    messageItemsLength > 0 ? messageItems.get(0).getCaption() : null,
                    messageItemsLength > 1 ? messageItems.get(1).getCaption() : null);
            alertDialogBundle.putString(AccountApprovedDialog.Companion.getUrlKey(),
                    messageItemsLength > 0 ? messageItems.get(0).getUrl() : null);
            AccountApprovedDialog dialog = new AccountApprovedDialog();
            dialog.setArguments(alertDialogBundle);
            dialog.show(fragmentManager, null);
        } else {
            Logger.reportError("Not impact build or ACCOUNT_APPROVED_DISPLAY_RULE missing. Showing old style toast.");
            showSnackBar(activity, message);
        }
    }

    public static void showSnackBar(BaseActivity activity, BottomSheetContent message) {
        // Example: no items and no copy text give a one-line snackbar with no action; one item
        // with a one-word caption and no copy text give a one-line snackbar with that caption as
        // its action; two items, or one item plus copy text, give an icon action that opens the
        // full sheet.
        boolean copyItem = StringUtils.isNotEmpty(message.getCopyText());
        boolean messageHasOneOrLessItem = message.getItems().size() == 0 || (message.getItems().size() == 1 && !copyItem);
        boolean oneLiner = (message.getItems().size() == 0 || message.getItems().get(0).getCaption().split(" ").length == 1) && !copyItem;
        // Relogin links keep the snackbar up indefinitely; otherwise ActionSnackbar's default
        // duration applies.
        int duration = anyRequiresRelogin(message.getItems()) ? Snackbar.LENGTH_INDEFINITE : ActionSnackbar.DEFAULT_DURATION;
        ActionSnackbar snackbar = ActionSnackbar.make(activity.snackBarView(), duration, messageHasOneOrLessItem, oneLiner);
        // The HTML message is rendered and shrunk to 90% of the normal text size.
        Spanned titleSpan = Html.fromHtml(message.getMessage());
        SpannableString spannableString = new SpannableString(titleSpan);
        spannableString.setSpan(new RelativeSizeSpan(0.9f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        snackbar.setMessage(spannableString);

        // Tapping the message text opens the message's own URL when it has one.
        if (StringUtils.isNotEmpty(message.getUrl())) {
            TextView messageTV = snackbar.getView().findViewById(R.id.snackbar_text);
            messageTV.setOnClickListener((view) -> openMessageUrl(message, view));
        }
        if (copyItem) {
            snackbar.setCopyAction(true, message.getCopyText());
        }
        if (message.getItems().size() > 0 && messageHasOneOrLessItem) {
            MessageItem item = message.getItems().get(0);
            snackbar.setAction(item.getCaption(), (view) -> openItemUrl(item, view));
        } else if (!messageHasOneOrLessItem) {
            snackbar.setIconAction((view) -> showMessageSheet(activity, message, view));
        }
        snackbar.show();
    }

    public static void showMessage(BaseActivity activity, BottomSheetContent message){
        if ("ACCOUNT_APPROVED".equalsIgnoreCase(message.getDisplayRule())){
            showAccountApprovedDialog(activity, message);
        } else {
            showSnackBar(activity, message);
        }
    }

    /** Shows the pending tasks sheet for pending portal CQE tasks; messages that are not CQE tasks are shown as usual.
     */
    public static void showMessageWithPendingTasks(BaseActivity activity, BottomSheetContent message){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (message instanceof CqeTask) {
            CqeTask task = (CqeTask) message;
            if (StringUtils.areEqual("pending_portal_tasks", task.getType())) {
                Bundle args = new Bundle();
                args.putString("cqe.url", task.getUrl());
                args.putString("cqe.message", task.getMessage());
                args.putString("cqe.linkcaption", task.getLinkCaption());
                CqePendingTasksBottomSheetFragment dialog = new CqePendingTasksBottomSheetFragment();
                dialog.setArguments(args);
                dialog.show(fragmentManager, null);
                // Pending tasks are cleared as soon as the sheet is shown, and the show time is
                // stored only when user settings are available.
                CqeManager.getSharedInstance().clearPendingTasks();
                AppSettings appSettings = UserPersistentStorage.getSettings();
                if (appSettings != null) {
                    appSettings.setLastShownTime(System.currentTimeMillis());
                }
            }
        } else{
            showMessage(activity, message);
        }
    }
}
