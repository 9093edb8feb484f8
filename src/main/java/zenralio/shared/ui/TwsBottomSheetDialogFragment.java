package zenralio.shared.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import utils.Logger;

/**
 * Base of the app's bottom sheets. Subclasses build their view in onCreateViewGuarded; an exception
 * there is logged and leaves the sheet without a view instead of crashing the app.
 */
public class TwsBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /** The key of the sheet's subscription: the default one unless the sheet names its own. */
    public zenralio.shared.activity.base.BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return zenralio.shared.activity.base.BaseSubscription.SubscriptionKey.DEFAULT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (RuntimeException e) {
            Logger.logException("Failed to create view of " + getClass().getSimpleName(), e);
            return null;
        }
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public View findViewById(int id) {
        final View root = getView();
        return root != null ? root.findViewById(id) : null;
    }

    private utils.PrefixedLogger m_logger;

    /** The name this sheet's log lines start with. */
    public String loggerName() {
        return getClass().getSimpleName();
    }

    public utils.PrefixedLogger logger() {
        if (m_logger == null) {
            m_logger = new utils.PrefixedLogger(loggerName());
        }
        return m_logger;
    }

    /** Told when the storage permission was granted or refused. */
    public void storagePermissionsChanged(boolean storageAccess) {
    }
}
