package zenralio.activity.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import zenralio.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicInteger;

import ui.BottomSheetContent;
import ui.WizardContent;

public interface PageActivity extends FeedbackActivity {
    boolean isCollapsing();

    Context getContext();
    BaseSubscription.SubscriptionKey createSubscriptionKey();

    /**
     * Whether the recreate dialog may be shown asynchronously. Defaults to true.
     */
    default boolean allowAsyncDialogRecreate() {
        return true;
    }

    /**
     * Whether toasts may be shown asynchronously. Defaults to true.
     */
    default boolean allowAsyncToast() {
        return true;
    }

    /**
     * Whether a wizard may be shown asynchronously. Defaults to true.
     */
    default boolean allowAsyncWizard() {
        return true;
    }

    /**
     * Shows the given wizard asynchronously.
     */
    void showAsyncWizard(WizardContent wizard);

    /**
     * Shows a toast snackbar for the given content.
     *
     * @param content content containing message text and optional action and options
     */
    void showAsyncToastSnackbar(BottomSheetContent content);

    /**
     * Handler for a click on the page configuration menu.
     *
     * @param anchor the clicked view
     */
    void onPageConfigMenuClick(View anchor);

    default void onReconfigure(Intent intent) {
    }

    /**
     * Gets the root ViewGroup to look for a suitable parent for snackbar and bottomsheet panel.
     * @return the view.
     */
    ViewGroup snackBarView();

    /**
     * Returns the next value of the shared id counter.
     *
     * @return next unused id
     */
    static int nextId() {
        // addAndGet returns the incremented value, so the first id is 1. Past Integer.MAX_VALUE
        // the ids wrap to negative values.
        return idCounter.addAndGet(1);
    }

    /**
     * Interface fields are implicitly public static final, so every implementation in the process
     * shares this one counter.
     */
    AtomicInteger idCounter = new AtomicInteger(0);
}
