/*
 * A dialog that hosts a single BulletinDetailsFragment and links it to the dialog so that it can
 * close the dialog.
 */
package zenralio.activity.bulletin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zenralio.shared.ui.Dismissable;
import zenralio.shared.ui.SingleFragmentDialog;

public class BulletinFragmentDialog extends SingleFragmentDialog implements Dismissable {

    @Override
    public Fragment createFragment(final FragmentManager fragmentManager) {
        return new BulletinDetailsFragment();
    }

    @Override
    public String logPrefix() {
        return "Bulletins Fragment";
    }

    @Override
    public View onCreateViewGuarded(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // After the base view exists, the fragment is flagged on screen so mark-as-read can run,
        // and it gets this dialog as dismiss listener, which keeps its next button usable on the
        // last bulletin to close the dialog.
        final View v = super.onCreateViewGuarded(inflater, container, savedInstanceState);
        ((BulletinDetailsFragment) fragment()).onScreen(true);
        ((BulletinDetailsFragment) fragment()).dismissListener(this);
        return v;
    }
}
