package zenralio.shared.activity.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import utils.Logger;

/**
 * Base of the app's dialog fragments: the lifecycle callbacks call the overridable "Guarded" hooks
 * and log what they throw (under logPrefix) instead of crashing.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private boolean m_inCreate;

    public String logPrefix() {
        return getClass().getSimpleName();
    }

    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A guarded hook that calls super.onCreate lands here again; the platform part has run.
        if (m_inCreate) {
            return;
        }
        m_inCreate = true;
        try {
            super.onCreate(savedInstanceState);
            onCreateGuarded(savedInstanceState);
        } catch (Throwable t) {
            Logger.err(logPrefix() + ".onCreate failed", t);
        } finally {
            m_inCreate = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return onCreateViewGuarded(inflater, container, savedInstanceState);
        } catch (Throwable t) {
            Logger.err(logPrefix() + ".onCreateView failed", t);
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            onViewCreatedGuarded(view, savedInstanceState);
        } catch (Throwable t) {
            Logger.err(logPrefix() + ".onViewCreated failed", t);
        }
    }
}
