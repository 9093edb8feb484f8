package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * The screen that holds entry fields: where their views are found.
 */
public interface EntryHost {

    Activity getActivity();

    View findViewById(int id);
}
