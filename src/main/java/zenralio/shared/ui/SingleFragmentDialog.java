package zenralio.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import utils.Logger;

import zenralio.app.R;

/**
 * A dialog whose content is one fragment, made by createFragment the first time and kept by the
 * dialog's own fragment manager across recreation. Subclasses build their view in
 * onCreateViewGuarded; an exception there is logged and leaves the dialog without a view.
 */
public abstract class SingleFragmentDialog extends DialogFragment {

    private static final String FRAGMENT_TAG = "SingleFragmentDialog.fragment";

    private Fragment m_fragment;

    /** The fragment that this dialog shows. */
    public abstract Fragment createFragment(FragmentManager fragmentManager);

    /** The name this dialog's log lines start with. */
    public abstract String logPrefix();

    public Fragment fragment() {
        return m_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            Logger.logException(logPrefix() + ": failed to create the view", e);
            return null;
        }
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.single_fragment_dialog_container);
        final FragmentManager fm = getChildFragmentManager();
        m_fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (m_fragment == null) {
            m_fragment = createFragment(fm);
            fm.beginTransaction().add(R.id.single_fragment_dialog_container, m_fragment, FRAGMENT_TAG).commit();
        }
        return root;
    }
}
