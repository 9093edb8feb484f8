/*
 * Drives the account recovery screens for the case where the device UUID changed, reusing the
 * generic recovery controller and supplying the reason, the start screen text and the recovery
 * activity to launch. Leaving the flow, by an unhandled back press or by a dismiss, records in
 * PersistentSettings that recovery was skipped, while a confirmed recovery clears the pending
 * flag. The account comes from the account store, looked up by the current user id.
 */
package app.lorvavia.uuid;

import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;
import zenralio.activity.lorvavia.enableuser.LorvaViaRecoveryController;
import zenralio.activity.lorvavia.enableuser.LorvaViaStartRecoveryFragment;
import zenralio.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSettings;

import ibkeydata.LorvaViaAccount;

public class UuidChangedController extends LorvaViaRecoveryController {
    public UuidChangedController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int galleryLogoResId, Bundle fragmentArgs) {
        super(savedInstanceState, hostFragment, galleryLogoResId, fragmentArgs);
    }

    @Override
    public LorvaViaFragmentController.BackPressedResult onBackPressed() {
        LorvaViaFragmentController.BackPressedResult result = super.onBackPressed();
        // Only when the base controller did not consume the back press is the flow treated as
        // abandoned: skipped is recorded and HANDLED_AND_BACK closes the screen.
        if (!result.m_handled) {
            PersistentSettings.lorvaViaRecovery.setSkipped(true);
            return LorvaViaFragmentController.BackPressedResult.HANDLED_AND_BACK;
        }
        return result;
    }

    @Override
    public void startRecoveryActivity(boolean isDialogCanceled) {
        LorvaViaUuidRecoveryActivity.startLorvaViaUuidRecoveryActivity(getHostActivity(), isDialogCanceled);
    }

    @Override
    public void onDismiss() {
        // Dismissing counts as skipping, and the flag is written before the base dismissal runs.
        PersistentSettings.lorvaViaRecovery.setSkipped(true);
        super.onDismiss();
    }

    @Override
    public String getRecoveryReason() {
        return LorvaViaAccount.UUID_CHANGED;
    }

    @Override
    public LorvaViaStartRecoveryFragment createStartRecoveryFragment() {
        return LorvaViaStartRecoveryFragment.createFragment(R.string.LORVAVIA_RECOVERY_UUID_CHANGED);
    }

    @Override
    public LorvaViaAccount getAccount() {
        return getAccountStore().findAccount(getUserId());
    }

    @Override
    public void onRecoveryConfirmed() {
        PersistentSettings.lorvaViaRecovery.setPending(false);
    }
}
