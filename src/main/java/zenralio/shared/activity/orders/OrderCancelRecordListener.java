package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * A screen's controller that follows a placed order (its status screen): it hears the order's
 * data and failures, and may answer for the screen's activity and views.
 */
public interface OrderCancelRecordListener extends OrderRequestCallback {
    Activity getActivity();

    View findViewById(int viewId);
}
