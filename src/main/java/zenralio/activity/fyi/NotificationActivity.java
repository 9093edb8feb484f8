package zenralio.activity.fyi;

import android.view.View;

import zenralio.app.R;

public final class NotificationActivity extends BaseNotificationActivity<NotificationFragment> {

    @Override
    public NotificationFragment createFragment() {
        NotificationFragment f = new NotificationFragment();
        // The launching intent's extras become the arguments, so the requested FYI id and
        // notification mode reach the fragment.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public void onFyisUpdated() {
        super.onFyisUpdated();
        // Tabs update after the toolbar; this is skipped while no fragment exists.
        updateTabs();
    }

    private void updateTabs() {
        NotificationFragment f = fragment();
        if (f != null) {
            f.updateTabs();
        }
    }

    @Override
    public void onNavMenuClick(View v) {
        onBackPressed();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_fyi;
    }
}
