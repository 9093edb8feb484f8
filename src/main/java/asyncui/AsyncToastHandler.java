package asyncui;

import android.app.Activity;

import ui.BottomSheetContent;

/**
 * Queues the toasts the server sends and shows them on a screen that allows them.
 */
public interface AsyncToastHandler {
    void addToast(BottomSheetContent content);

    void flushToasts(Activity activity);

    void clear();
}
