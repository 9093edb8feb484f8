/*
 * Hosts one web-driven option exercise fragment and gives it the intent's extras as its arguments.
 * It uses a back-style title and is never a navigation root. It lets its fragment decide whether
 * the impact trade launchpad is enabled.
 */
package zenralio.activity.exercise;

import android.os.Bundle;

import zenralio.activity.melneno.WebDrivenFragmentActivity;
import zenralio.app.R;

public class OptionExerciseActivity<FragT extends OptionExerciseFragment> extends WebDrivenFragmentActivity<FragT>
{
    @Override
    public FragT createFragment()
    {
        FragT fragment = (FragT) new OptionExerciseFragment();
        // The fragment needs these extras, because its createSubscription reads the web app
        // parameters from its arguments.
        fragment.setArguments(getIntent().getExtras());

        return fragment;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState)
    {
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public int customTitleLayoutId()
    {
        return R.layout.window_title_default_back;
    }

    @Override
    public boolean isNavigationRoot()
    {
        return false;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        OptionExerciseFragment fragment = (OptionExerciseFragment) fragment();

        if(fragment != null) {
            return fragment.enableImpactTradeLaunchpad();
        } else {
            // isNavigationRoot is always false here, so without a fragment the result is false.
            return isNavigationRoot() && super.enableImpactTradeLaunchpad();
        }
    }
}
