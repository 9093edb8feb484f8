/*
 * Hosts RatingFragment in a themed single-fragment activity with a default back-title bar, and
 * routes the toolbar's navigation button to the normal back behaviour.
 */
package zenralio.activity.rating;

import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;

public class RatingActivity extends BaseSingleFragmentActivity {

    @Override
    public BaseActivityCallbacks createFragment() {
        return new RatingFragment();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);

        // Clicks on the toolbar's navigation view run the same onBackPressed path as the system
        // back button.
        getTwsToolbar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingActivity.this.onBackPressed();
            }
        });

    }

    @Override
    public boolean supportsTheming() {
        return true;
    }
}
