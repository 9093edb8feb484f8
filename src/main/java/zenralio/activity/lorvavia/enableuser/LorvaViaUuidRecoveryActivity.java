/*
 * Opens the enable-user form in recovery mode. It also carries whether the start dialog was left
 * without confirming, and otherwise inherits the whole form unchanged.
 */
package zenralio.activity.lorvavia.enableuser;

import android.app.Activity;
import android.content.Intent;

/** Enables the user again after the device's authenticator id changed. */
public class LorvaViaUuidRecoveryActivity extends LorvaViaEnableUserActivity {

    public static final String EXTRA_DIALOG_CANCELED = "zenralio.activity.lorvavia.enableuser.dialogCanceled";

    public static void startLorvaViaUuidRecoveryActivity(Activity from, boolean isDialogCanceled) {
        from.startActivity(new Intent(from, LorvaViaUuidRecoveryActivity.class)
                .putExtra(EXTRA_RECOVERY, true).putExtra(EXTRA_DIALOG_CANCELED, isDialogCanceled));
    }
}
