/*
 * Single-fragment activity that hosts a notification fragment and passes startup failures, FYI
 * updates and new intents to it. When startup fails before the fragment exists, the static
 * fallback still sends any FYI request on to the launcher.
 */
package zenralio.activity.fyi;

import android.content.Intent;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseSingleFragmentActivity;

public abstract class BaseNotificationActivity<T extends BaseNotificationFragment> extends BaseSingleFragmentActivity<T> {

    @Override
    public boolean supportsWideScreen() {
        return true;
    }

    @Override
    public abstract T createFragment();

    @Override
    public void finishedOnIncorrectStartup() {
        T fragment = fragment();
        if (fragment != null) {
            fragment.finishedOnIncorrectStartup();
        } else {
            // Runs the same intent check as the fragment, using this activity directly.
            BaseNotificationFragment.finishedOnIncorrectStartup(this);
        }
    }

    @Override
    public void onFyisUpdated() {
        BaseActivity.updateToolbarNavigationView(this);
    }

    @Override
    public void onNewIntentGuarded(Intent intent) {
        BaseNotificationFragment fragment = fragment();
        if (fragment != null) {
            // The extras of a new intent reach the fragment's current FYI screen; when there is no
            // fragment, they are not used.
            fragment.fyiUpdateArrived(intent.getExtras());
        }
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public void dismissPageConfigurationDialog() {
    }
}
