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
}
