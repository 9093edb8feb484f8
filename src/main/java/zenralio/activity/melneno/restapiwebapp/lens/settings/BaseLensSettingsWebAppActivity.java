/*
 * Base activity for a lens settings web app. It hides CqeTask bottom sheets from first-time users,
 * uses a title layout with a back button and turns off the trade launchpad. When watchlist storage
 * sync is enabled, finishing saves the watchlist first and shows a progress dialog meanwhile. The
 * activity closes only once the save reports success or failure.
 */
package zenralio.activity.melneno.restapiwebapp.lens.settings;

import app.remote.CqeTask;
import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.app.R;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.ui.ProgressDialogFragment;

import ui.BottomSheetContent;

public abstract class BaseLensSettingsWebAppActivity<Frag extends BaseLensSettingsWebAppFragment> extends RestWebAppActivity<Frag> {

    @Override
    public boolean allowToShowBottomSheet(BottomSheetContent content) {
        // A missing extra counts as a returning user, because the default is false.
        final boolean firstTimeUser = this.getIntent().getBooleanExtra("zenralio.activity.melneno.restapiwebapp.impactdashboard.firsttimeuser", false);
        // Only the pair of a CqeTask and a first-time user blocks the sheet; for example, a
        // CqeTask for a returning user, or any other content for a first-time user, is allowed.
        return !(content instanceof CqeTask && firstTimeUser);
    }

    @Override
    public abstract Frag createFragment();

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public void finishWebAppActivity() {
        // Stops a second finish, or any work on an activity that is already gone, from starting a
        // save or showing a dialog.
        boolean shouldFinish = !states().isDestroyed() && !isFinishing();

        if(shouldFinish) {
            // The flag is read on every finish, so it can change between calls.
            boolean shouldShowProgressAndSync = WatchlistToCcpStorageMgr.enabled;
            if(shouldShowProgressAndSync) {

                ProgressDialogFragment progressDialog = new ProgressDialogFragment();
                progressDialog.init(false, null);
                // The dialog goes on the web app fragment's child fragment manager, so it belongs
                // to that fragment and not to the activity.
                progressDialog.show(fragment().getFragment().getChildFragmentManager(), "PROGRESS");

                WatchlistToCcpStorageMgr.saveWithCallback(new WatchlistToCcpStorageMgr.Callback() {
                    @Override
                    public void onSuccess() {
                        // The activity may be destroyed or finishing by the time the save calls
                        // back; in that case the dialog is left alone and the parent finish is
                        // skipped.
                        if (!states().isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                            // The qualified super call reaches the parent's finish; calling this
                            // override again would start another save.
                            BaseLensSettingsWebAppActivity.super.finishWebAppActivity();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failed save still closes the screen, so the user is never stuck on the
                        // progress dialog.
                        if (!states().isDestroyed() && !isFinishing()) {
                            progressDialog.dismiss();
                            BaseLensSettingsWebAppActivity.super.finishWebAppActivity();
                        }
                    }
                });
            } else {
                super.finishWebAppActivity();
            }
        }
    }
}
