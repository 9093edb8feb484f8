/*
 * Screens implementing this take the orders and trades intent in place.
 */
package zenralio.shared.orderstrades;

import android.content.Intent;

public interface ReconfigurableScreen {
    void onReconfigure(Intent intent);

}
