package app.android;

import android.content.Context;
import android.content.Intent;

/**
 * Intent factory with context as the only parameter
 */
public interface SingleIntentFactory {
    /**
     * Builds an intent from the context alone; ServiceLocator exposes it as getSessionIntents.
     */
    Intent createIntent(Context context);

    /**
     * The sheet that tells the status of an order just placed (a swap's order-done screen), with
     * the order's arguments.
     */
    default androidx.fragment.app.DialogFragment newOrderDoneFragment(android.os.Bundle args) {
        return zenralio.impact.orders.OrderStatusBottomSheetDialogFragment.newInstance(args);
    }
}
