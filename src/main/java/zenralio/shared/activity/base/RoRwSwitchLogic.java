/*
 * Contract for handling a switch intent in a given context, reporting a boolean.
 */
package zenralio.shared.activity.base;

import android.content.Context;
import android.content.Intent;

public interface RoRwSwitchLogic {
    boolean handleSwitchIntent(Context context, Intent intent);
}
