/*
 * Buffers toast contents and shows them as snackbars on the current page. addToast and clear
 * change the list under its own lock, then post showQueuedToasts through host.postToUi. That pass
 * needs an activity and a ready session, then flushToasts shows every queued item in order and
 * empties the list. If the activity is not a PageActivity that allows async toasts, the items stay
 * queued for a later pass.
 */
package zenralio.shared.app;

import android.app.Activity;

import asyncui.AsyncToastHandler;

import zenralio.activity.base.PageActivity;

import ui.BottomSheetContent;

import control.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class AsyncToastManager implements AsyncToastHandler {

    public final AppHostContext host;
    public final List<BottomSheetContent> pendingToasts = new ArrayList<>();

    public AsyncToastManager(AppHostContext host) {
        this.host = host;
    }

    @Override
    public void flushToasts(Activity activity) {
        if (activity instanceof PageActivity && ((PageActivity) activity).allowAsyncToast()) {
            synchronized (pendingToasts) {
                for (BottomSheetContent content : pendingToasts) {
                    ((PageActivity) activity).showAsyncToastSnackbar(content);
                }
                // The list is emptied only after each item has been shown, inside the same lock,
                // so a toast added meanwhile waits rather than being lost.
                pendingToasts.clear();
            }
        }
    }

    @Override
    public void addToast(BottomSheetContent content) {
        synchronized (pendingToasts) {
            pendingToasts.add(content);
        }
        scheduleToastShow();
    }

    @Override
    public void clear() {
        synchronized (pendingToasts) {
            pendingToasts.clear();
        }
        // Still schedules a pass even though nothing is left to show.
        scheduleToastShow();
    }

    public final void scheduleToastShow() {
        host.postToUi(() -> showQueuedToasts());
    }

    public final void showQueuedToasts() {
        if (host.activity() == null || !AppConfig.instance().sessionState().isReady()) {
            return;
        }
        flushToasts(host.activity());
    }

}
