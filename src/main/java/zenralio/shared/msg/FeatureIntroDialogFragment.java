/*
 * Base for full-screen, non-cancelable feature intro dialogs that tell the feature-intro tracker
 * when they close.
 */
package zenralio.shared.msg;

import android.app.Dialog;
import android.os.Bundle;

import zenralio.activity.base.PageActivity;
import zenralio.shared.activity.launcher.BaseDialogFragment;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

public abstract class FeatureIntroDialogFragment extends BaseDialogFragment {
    public abstract String tag();

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss(); the host activity must be a PageActivity or this cast fails.
        AppConfig.instance().featureIntros().onIntroDismissed((PageActivity) getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        BaseUIUtil.setupFullScreenDialog(dialog, requireActivity());
        return dialog;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Back presses and outside taps cannot close the dialog, so it closes through dismiss()
        // and its notification.
        setCancelable(false);
    }
}
