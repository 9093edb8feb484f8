package zenralio.shared.fyi;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * FYI dialog operations, each taking the activity it works on.
 */
public interface FyiDialogs{
    void showIntro(Activity activity);

    void showDialogForResult(Activity activity, int requestCode);

    void dismissDialog(Activity activity);

    DialogFragment getDialog();

    boolean isDialogShowing();

    void showConfirmDialog(Activity activity);

    void showPushDialog(Activity activity, boolean enable);
    void showBulletinDialog(Activity activity, boolean enable);

    /** Opens the notifications screen on its bulletins tab (bulletinId -1: no bulletin in particular). */
    void openBulletins(Activity activity, int bulletinId);

    /** Opens the notifications screen on its FYI tab; fromHeader: asked by a header icon. */
    void openFyi(Activity activity, boolean fromHeader);

    /** Opens the notifications screen on its push notifications tab. */
    void openTwsPush(Activity activity, boolean fromHeader);

    /** Opens the notifications screen on the tab the session offers (as the menu's item does). */
    void showNotifications(Activity activity, boolean fromHeader);

    /** The toolbar's notification button was clicked; false when nothing was opened. */
    boolean handleNotificationButtonClick();
}
