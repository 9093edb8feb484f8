package zenralio.impact.orders.orderstatus;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;

/**
 * What the statuses of an order mean: the screen the info icon of the impact ticket's status row
 * opens (one name and explanation per status the ticket shows).
 */
public class ImpactOrderStatusDescriptionActivity extends BaseActivity {
    private static final int[][] STATUSES = {
        {R.string.order_status_submitted, R.string.order_status_submitted_description},
        {R.string.order_status_filled, R.string.order_status_filled_description},
        {R.string.order_status_cancelled, R.string.order_status_cancelled_description},
        {R.string.order_status_inactive, R.string.order_status_inactive_description},
    };

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.impact_order_status_description);
        LinearLayout list = findViewById(R.id.order_status_list);
        for (int[] status : STATUSES) {
            TextView name = new TextView(this);
            name.setText(status[0]);
            TextView description = new TextView(this);
            description.setText(status[1]);
            list.addView(name);
            list.addView(description);
        }
    }
}
