/*
 * Holds at most one pending wizard and shows it on the current page. setWizard replaces any
 * earlier pending wizard, so only the latest one survives, then posts showPendingWizard through
 * host.postToUi. That pass needs an activity and a ready session, and flushWizard shows the wizard
 * only on a PageActivity that allows async wizards.
 */
package zenralio.shared.app;

import android.app.Activity;

import asyncui.AsyncWizardHandler;

import zenralio.activity.base.PageActivity;

import ui.WizardContent;

import control.AppConfig;

public class AsyncWizardManager implements AsyncWizardHandler {

    public final AppHostContext host;

    public WizardContent pendingWizard;

    public AsyncWizardManager(AppHostContext host) {
        this.host = host;
    }

    @Override
    public void flushWizard(Activity activity) {
        if (activity instanceof PageActivity && ((PageActivity) activity).allowAsyncWizard()) {
            WizardContent wizard;
            synchronized (this) {
                wizard = pendingWizard;
            }
            // The wizard is shown outside the lock. Afterwards the slot is cleared only if it
            // still holds the same object, so a wizard set while this one was being shown is kept
            // for the next pass.
            if (wizard != null) {
                ((PageActivity) activity).showAsyncWizard(wizard);
                synchronized (this) {
                    if (pendingWizard == wizard) {
                        pendingWizard = null;
                    }
                }
            }
        }
    }

    @Override
    public void setWizard(WizardContent content) {
        synchronized (this) {
            pendingWizard = content;
        }
        scheduleWizardShow();
    }

    public final void scheduleWizardShow() {
        host.postToUi(() -> showPendingWizard());
    }

    public final void showPendingWizard() {
        if (host.activity() == null || !AppConfig.instance().sessionState().isReady()) {
            return;
        }
        flushWizard(host.activity());
    }

}
