package zenralio.activity.config;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

import zenralio.shared.activity.config.PreferenceProvider;

/**
 * Base of the settings screens: a preference list, optionally below a screen-specific layout
 * (layoutResId), and the screen's numbered dialogs (onCreateDialog).
 */
public abstract class BaseCommonSettingFragment extends PreferenceFragmentCompat implements PreferenceProvider {

    /** Layout shown above the preference list; 0 for none. */
    public int layoutResId() {
        return 0;
    }

    /** The dialog with the given id, or null when this screen has none. */
    public Dialog onCreateDialog(int dialogId, Bundle savedInstanceState, Activity activity) {
        return null;
    }

    /** Builds and shows the dialog with the given id. */
    public void showDialog(int dialogId) {
        final Dialog dialog = onCreateDialog(dialogId, null, requireActivity());
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public PreferenceFragmentCompat getFragment() {
        return this;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View list = super.onCreateView(inflater, container, savedInstanceState);
        final int layout = layoutResId();
        if (layout == 0) {
            return list;
        }
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(inflater.inflate(layout, root, false));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
