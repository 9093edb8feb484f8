/*
 * Single-fragment screen for the option exercise list whose titles follow two settings. openInRoot
 * decides whether the screen is a navigation root, which picks the title layout and whether the
 * nav button goes back or does the base action. The roll feature flag, read once at creation,
 * picks the toolbar title between the exercise-and-roll and exercise-only texts. Config items come
 * from the fragment.
 */
package zenralio.activity.exercise;

import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.Describable;
import zenralio.activity.base.NavigationRootAware;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.ui.TwsToolbar;

import control.AppConfig;

import java.util.List;

import app.resources.AndroidResources;

import description.ActivityDescription;

public class OptionExerciseListActivity extends BaseSingleFragmentActivity<OptionExerciseListFragment>
    implements Describable, NavigationRootAware {
    @Override
    public OptionExerciseListFragment createFragment() {
        return new OptionExerciseListFragment();
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public List<PageConfigContext> configItemsList() {
        OptionExerciseListFragment f = fragment();
        return f.configItemsList();
    }

    @Override
    public int customTitleLayoutId() {
        if (openInRoot()) {
            return R.layout.option_exercise_list_window_title;
        }

        return R.layout.option_exercise_list_window_title_back;
    }

    @Override
    public ActivityDescription description() {
        // The description always uses the exercise-and-roll text, whatever the roll feature flag
        // says.
        return new ActivityDescription(AndroidResources.getString(R.string.OPTION_EXERCISE_ROLL));
    }

    @Override
    public boolean isNavigationRoot() {
        return openInRoot();
    }

    @Override
    public void onNavMenuClick(View v) {
        // When the screen is not a root the nav button acts as back; as root the base class
        // handles it.
        if (!isNavigationRoot()) {
            onBackPressed();
        } else {
            super.onNavMenuClick(v);
        }
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        TwsToolbar twsToolbar = getTwsToolbar();
        if (twsToolbar != null) {
            // Read only at creation, so a later change of the flag does not retitle an open
            // screen; with no toolbar nothing is set.
            boolean rollEnabled = AppConfig.instance().allowedFeatures().rollPositionEnabled();
            twsToolbar.setTitleText(
                AndroidResources.getString(rollEnabled ? R.string.OPTION_EXERCISE_ROLL : R.string.OPTION_EXERCISE)
            );
        }
    }
}
