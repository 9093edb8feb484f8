package zenralio.activity.base;

import android.app.Activity;
import android.content.Intent;

import zenralio.shared.activity.base.ActivityStateMask;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * Base of the app's fragment screens hosted by a {@link BaseActivity}. The host's state flags
 * decide whether the fragment may set itself up; the fragment's subscription is kept across the
 * host's recreation by {@link ActivityHelper}.
 */
public abstract class BaseFragment<T extends BaseSubscription> extends SharedBaseFragment<T> implements NotificationPage {

    /** The lifecycle logic of this page (the screen's helper, e.g. to refresh the page). */
    private ActivityHelper m_helper;

    public ActivityHelper activityHelper() {
        return m_helper;
    }

    @Override
    public ActivityHelper createFragmentLogic() {
        m_helper = super.createFragmentLogic();
        return m_helper;
    }

    public BaseActivity getBaseActivity() {
        final Activity a = getActivityEarly();
        return a instanceof BaseActivity ? (BaseActivity) a : null;
    }

    @Override
    public ActivityStateMask activityStateMask() {
        final BaseActivity a = getBaseActivity();
        return a != null ? a.states() : null;
    }

    @Override
    public boolean activitySupportsWideScreen() {
        final BaseActivity a = getBaseActivity();
        return a != null && a.supportsWideScreen();
    }

    /** Nothing to set up by default; screens override it. */
    @Override
    public void onCreateGuarded(android.os.Bundle savedInstanceState) throws org.json.JSONException {
    }

    /** No view by default; screens with a view override it. */
    @Override
    public android.view.View onCreateViewGuarded(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return null;
    }

    /** Tells the host activity (e.g. the root container) that this page is now shown. */
    @Override
    public void notifyRootContainerIfNeeded() {
        final BaseActivity a = getBaseActivity();
        if (a != null) {
            a.onFragmentResumed(this);
        }
    }

    /** The toolbar of the hosting activity when it is a toolbar host, else null. */
    public ToolbarHost twsToolbarAccessor() {
        final Activity activity = getActivity();
        return activity instanceof ToolbarHost ? (ToolbarHost) activity : null;
    }

    /** The title layout this page gives the toolbar. */
    public int getTitleView() {
        return zenralio.app.R.layout.root_screen_title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultGuarded(requestCode, resultCode, data);
    }
}
