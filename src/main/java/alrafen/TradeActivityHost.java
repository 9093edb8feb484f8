/*
 * Activity-side operations for a trade screen: its intent and activity, table recentering,
 * read-write launch and live orders; by default the screen closes on error.
 */
package alrafen;

import android.app.Activity;
import android.content.Intent;

public interface TradeActivityHost {
        Intent getIntent();
        Activity getActivity();
        void recenterTable(int index);
        void startActivityRWMode(Intent intent);

        void openLiveOrders();

        default boolean closeScreenWhenError() {
            return true;
        }
	}
