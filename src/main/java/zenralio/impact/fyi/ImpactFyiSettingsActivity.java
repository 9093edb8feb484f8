/*
 * Single-fragment activity for FYI notification settings. start launches it directly, or through
 * the RoRwSwitchLogic2 switch logic when the trading navigator says a mode switch is required.
 * onCreateGuarded and onResumeGuarded repeat that check; if it holds, they finish this instance
 * and relaunch the same class through the switch logic.
 */
package zenralio.impact.fyi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import app.android.ServiceLocator;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.RoRwSwitchLogic2;

public class ImpactFyiSettingsActivity extends BaseSingleFragmentActivity<ImpactFyiSettingsFragment> {
    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_nofyi_back;
    }

    @Override
    public ImpactFyiSettingsFragment createFragment() {

        ImpactFyiSettingsFragment fragment = new ImpactFyiSettingsFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public void onCreateGuarded(Bundle bundle) {

        super.onCreateGuarded(bundle);
        if (ServiceLocator.getTradingNavigator().requiresModeSwitch()) {
            this.finish();
            // The relaunch intent names only this class and carries none of the current intent's
            // extras.
            this.roRwSwitchLogic().startActivityAsync(new Intent(this, this.getClass()));
        }

        // The toolbar's navigation view acts as the back button.
        this.getTwsToolbar().getNavigationView().setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onResumeGuarded() {
        if (ServiceLocator.getTradingNavigator().requiresModeSwitch()) {
            this.finish();
            this.roRwSwitchLogic().startActivityAsync(new Intent(this, this.getClass()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    public static void start(RoRwSwitchLogic2 roRwSwitchLogic, Context resourceProvider, Bundle extras) {
        Intent intent = new Intent(resourceProvider, ImpactFyiSettingsActivity.class);
        // Null extras are skipped, which gives an intent with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }

        if (ServiceLocator.getTradingNavigator().requiresModeSwitch()) {
            roRwSwitchLogic.startActivityAsync(intent);
        } else {
            resourceProvider.startActivity(intent);
        }
    }
}
