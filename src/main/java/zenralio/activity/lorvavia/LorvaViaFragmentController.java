package zenralio.activity.lorvavia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Runs one device-authenticator screen inside its host fragment: it puts the screen's pages into
 * the host's container and decides what the back key does.
 */
public abstract class LorvaViaFragmentController implements LorvaViaAlertFragment.AlertListener {

    /** What a back press did: whether it was handled, and whether the screen should go back. */
    public static class BackPressedResult {
        public static final BackPressedResult NOT_HANDLED = new BackPressedResult(false, true);
        public static final BackPressedResult HANDLED_AND_BACK = new BackPressedResult(true, true);
        public static final BackPressedResult HANDLED_AND_NOTBACK = new BackPressedResult(true, false);

        public final boolean m_handled;
        public final boolean m_back;

        public BackPressedResult(boolean handled, boolean back) {
            m_handled = handled;
            m_back = back;
        }
    }

    public final LorvaViaHostFragment hostFragment;
    public final int containerViewId;
    public final utils.PrefixedLogger log = LorvaViaActivity.LOG;
    /** The manager this screen works with; see getManager. */
    public Object manager;

    public LorvaViaFragmentController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId) {
        this.hostFragment = hostFragment;
        this.containerViewId = containerViewId;
    }

    public LorvaViaHostFragment getHostFragment() {
        return hostFragment;
    }

    public FragmentActivity getHostActivity() {
        return hostFragment.getActivity();
    }

    public FragmentManager getChildFragmentManager() {
        return hostFragment.getChildFragmentManager();
    }

    public FragmentManager fragmentManager() {
        return getChildFragmentManager();
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    /** Shows the page in the container, replacing the current one. */
    public void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = fragmentManager();
        if (!fm.isStateSaved()) {
            fm.beginTransaction().replace(containerViewId, fragment, tag).commit();
        }
    }

    /** A simple message dialog of the screen; the buttons close it. */
    public void showDialog(int dialogId, String title, String message, String positive, String negative) {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (positive != null) {
            b.setPositiveButton(positive, (d, w) -> onDialogButton(dialogId, d, w));
        }
        if (negative != null) {
            b.setNegativeButton(negative, (d, w) -> onDialogButton(dialogId, d, w));
        }
        b.setOnCancelListener(d -> onDialogCancel(dialogId, d));
        b.show();
    }

    /** A button of a dialog of showDialog; which is DialogInterface.BUTTON_POSITIVE/NEGATIVE. */
    public void onDialogButton(int dialogId, DialogInterface dialog, int which) {
        onDialogButton(dialogId, which == DialogInterface.BUTTON_POSITIVE);
    }

    public void onDialogButton(int dialogId, boolean positive) {
    }

    /** A dialog of showDialog was cancelled (back key, touch outside). */
    public void onDialogCancel(int dialogId, DialogInterface dialog) {
    }

    // ------------------------------------------------------------------ the screen's manager

    /** The store of the managers the authenticator screens share. */
    public LorvaViaControllerManager getControllerManager() {
        return LorvaViaControllerManager.INSTANCE;
    }

    /** The key of this screen's manager in the store. */
    public String getControllerKey() {
        return LorvaViaControllerManager.IB_KEY;
    }

    /** The manager of this screen, made when first asked for; null for screens without one. */
    public Object getController() {
        return null;
    }

    public Object getManager() {
        if (manager == null) {
            manager = getController();
        }
        return manager;
    }

    public void setManager(Object manager) {
        this.manager = manager;
    }

    /** Drops the old manager from the store and makes a new one, which onCreated sets up. */
    public <T> Object recreateManager(T old, functions.Function4<T, Object> onCreated) {
        getControllerManager().remove(getControllerKey(), old);
        @SuppressWarnings("unchecked")
        T created = (T) getController();
        if (created != null && onCreated != null) {
            onCreated.apply(created);
        }
        return created;
    }

    /** Starts listening to the manager (the screen is started). */
    public void registerListener() {
    }

    public void unregisterListener() {
    }

    /** The tag of the screen's fragment transactions. */
    public String getTransactionTag() {
        return controllerTag();
    }

    // ------------------------------------------------------------------ pages

    /**
     * Shows the PIN page in place of the screen's page (on the back stack: going back shows that
     * page again); its PIN comes back to onFragmentResult(requestCode, back stack entry id, PIN).
     */
    public void showPinFragment(int requestCode, boolean addToBackStack, int invalidTextResId, int titleResId, int buttonTextResId, boolean numeric, String message) {
        FragmentManager fm = fragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        LorvaViaPinFragment pin = new LorvaViaPinFragment();
        pin.setArguments(LorvaViaPinFragment.createBundle(requestCode, invalidTextResId, titleResId, buttonTextResId, numeric, message));
        String tag = getTransactionTag() + "pin." + requestCode;
        // the screen's page may still be on its way in (added by the controller just before)
        fm.executePendingTransactions();
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        for (Fragment page : fm.getFragments()) {
            if (page.getId() == containerViewId) {
                t.hide(page);
            }
        }
        t.add(containerViewId, pin, tag);
        if (addToBackStack) {
            t.addToBackStack(tag);
        }
        t.commit();
    }

    /** A page of the screen gave its result. */
    public void onFragmentResult(int requestCode, int resultCode, String result) {
        log.debug(getClass().getSimpleName() + ".onFragmentResult unhandled requestCode=" + requestCode);
    }

    /** A page asked to go back. */
    public void onBackRequested(int requestCode) {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Shows the busy indicator; false when it is already shown. */
    public boolean showProgress() {
        FragmentManager fm = fragmentManager();
        if (fm.isStateSaved() || fm.findFragmentByTag(LorvaViaProgressFragment.TAG) != null) {
            return false;
        }
        new LorvaViaProgressFragment().showNow(fm, LorvaViaProgressFragment.TAG);
        return true;
    }

    public void hideProgress() {
        Fragment progress = fragmentManager().findFragmentByTag(LorvaViaProgressFragment.TAG);
        if (progress instanceof LorvaViaProgressFragment) {
            ((LorvaViaProgressFragment) progress).dismissAllowingStateLoss();
        }
    }

    /** Shows the error over the screen; dismissing it comes back to onAlertDismissed. */
    public void showError(zenralio.lorvavia.LorvaViaErrorMessages error) {
        FragmentManager fm = fragmentManager();
        if (error == null || fm.isStateSaved()) {
            return;
        }
        LorvaViaAlertFragment alert = new LorvaViaAlertFragment();
        alert.setArguments(LorvaViaAlertFragment.createFragmentBundle(error.ordinal(), null, error.getText(),
                LorvaViaAlertFragment.warningImage(), zenralio.app.R.string.OK, 0));
        alert.setOnLorvaViaAlertFragmentListener(this);
        fm.beginTransaction().add(containerViewId, alert, LorvaViaAlertFragment.TAG).commit();
    }

    @Override
    public void onAlertLinkClicked(int link_id) {
    }

    /** By default the alert goes away and the page under it shows again. */
    @Override
    public void onAlertDismissed(int link_id) {
        FragmentManager fm = fragmentManager();
        Fragment alert = fm.findFragmentByTag(LorvaViaAlertFragment.TAG);
        if (alert != null && !fm.isStateSaved()) {
            fm.beginTransaction().remove(alert).commit();
        }
    }

    /** The host fragment was resumed. */
    public void onResumeGuarded() {
    }

    public String controllerTag() {
        return getClass().getName();
    }

    public Object featureGate() {
        return null;
    }

    public void onControllerStart() {
        registerListener();
    }

    public void onControllerStop() {
        unregisterListener();
    }

    public void onSaveState(Bundle outState) {
    }

    /** The back key: a page on the back stack (the PIN page) goes back to the page under it; else not handled, so the screen goes back. */
    public BackPressedResult handleBackPressed() {
        FragmentManager fm = fragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack();
            return BackPressedResult.HANDLED_AND_NOTBACK;
        }
        return BackPressedResult.NOT_HANDLED;
    }

    public BackPressedResult onBackPressed() {
        return handleBackPressed();
    }

    public BackPressedResult onBackPressed2() {
        return onBackPressed();
    }
}
