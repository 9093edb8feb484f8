/*
 * Opens the option-exercise screen. createFragment gives a new ImpactOptionExerciseFragment the
 * launching intent's extras as its arguments, or null when there is no intent. The title bar uses
 * the default feedback/FAQ/back layout, and the trade launchpad is switched off.
 */
package zenralio.impact.options.exercise;

import android.content.Intent;

import zenralio.activity.exercise.OptionExerciseActivity;
import zenralio.app.R;

public final class ImpactOptionExerciseActivity extends OptionExerciseActivity<ImpactOptionExerciseFragment> {


    @Override
    public ImpactOptionExerciseFragment createFragment() {
        final ImpactOptionExerciseFragment fragment = new ImpactOptionExerciseFragment();
        final Intent extraIntent = getIntent();
        fragment.setArguments(extraIntent != null ? extraIntent.getExtras() : null);
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_feedback_faq_back;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }
}
