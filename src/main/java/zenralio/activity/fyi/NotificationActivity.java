/*
 * The concrete notification screen: it builds a NotificationFragment from the intent extras,
 * updates its tabs when FYIs change, and serves as ToolbarHost for the fragment's tools. Tools are
 * ImageButtons added to the view tagged "app_bar" in the custom title layout. Lookups by tag or id
 * search only that bar and return a one-item list or an empty one.
 */
package zenralio.activity.fyi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.Collections;
import java.util.List;

import zenralio.activity.base.ToolbarHost;
import zenralio.app.R;

public final class NotificationActivity extends BaseNotificationActivity<NotificationFragment> implements ToolbarHost {

    @Override
    public NotificationFragment createFragment() {
        NotificationFragment f = new NotificationFragment();
        // The launch extras become the fragment's arguments, which it reads to pick the
        // notification mode to show.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    @Override
    public void onFyisUpdated() {
        // Super updates the toolbar navigation view first; then the fragment's tabs are updated if
        // the fragment exists.
        super.onFyisUpdated();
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
        // The navigation button acts like back.
        onBackPressed();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_fyi;
    }

    /** The title bar (window_title_fyi, tagged "app_bar"): the page's tools (its settings gear) go there. */
    private ViewGroup titleBar() {
        return getWindow().getDecorView().findViewWithTag("app_bar");
    }

    @Override
    public List<View> addToolbarToolView(int drawableId, int id, String tag) {
        final ImageButton tool = new ImageButton(this);
        tool.setImageResource(drawableId);
        tool.setId(id);
        tool.setTag(tag);
        titleBar().addView(tool);
        return Collections.singletonList(tool);
    }

    @Override
    public List<View> findViewInToolbar(String tag) {
        final View view = titleBar().findViewWithTag(tag);
        return view != null ? Collections.singletonList(view) : Collections.emptyList();
    }

    @Override
    public List<View> findViewInToolbar(int id) {
        final View view = titleBar().findViewById(id);
        return view != null ? Collections.singletonList(view) : Collections.emptyList();
    }

    @Override
    public List addToolbarCustomToolView(int position, int minWidth_dp, int minHeight_dp, int paddingLeft_dp,
                                         int paddingRight_dp, int drawableId, String TAG) {
        // Custom tool views are not supported here; nothing is added and an empty list is
        // returned.
        return Collections.emptyList();
    }
}
