/*
 * Launches and hosts the manage-devices page, and lets that page place, find and remove tagged
 * views on the screen's toolbar. Views added through addToolbarCustomToolView carry the caller's
 * tag, so findViewInToolbar(String) and removeToolbarToolView can later collect them by scanning
 * the toolbar's children. Each lookup, and the add itself, returns an empty list when there is no
 * toolbar. Title changes are copied onto the toolbar's title text.
 */
package zenralio.activity.fyi;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.ToolbarHost;
import zenralio.app.R;
import zenralio.shared.ui.TwsToolbar;

/**
 * Hosts the list of the user's push-enabled devices (opened from the push notification settings).
 * The page puts its Edit / Done buttons on this screen's toolbar as tagged tool views.
 */
public class ManageDevicesActivity extends BaseSingleFragmentActivity<ManageDevicesFragment> implements ToolbarHost {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageDevicesActivity.class));
    }

    @Override
    public ManageDevicesFragment createFragment() {
        return new ManageDevicesFragment();
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_manage_devices;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            toolbar.setTitleText(title);
        }
    }

    @Override
    public List<View> findViewInToolbar(String tag) {
        final List<View> found = new ArrayList<>();
        final TwsToolbar toolbar = getTwsToolbar();
        // The toolbar null check sits in the loop condition, so a missing toolbar ends the scan at
        // once. Only direct children are compared, so a tagged view nested inside another child is
        // not found.
        for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++) {
            // The tag must be non-null. A child with no tag never matches.
            if (tag.equals(toolbar.getChildAt(i).getTag())) {
                found.add(toolbar.getChildAt(i));
            }
        }
        return found;
    }

    @Override
    public List<View> findViewInToolbar(int id) {
        final List<View> found = new ArrayList<>();
        final TwsToolbar toolbar = getTwsToolbar();
        // Unlike the tag lookup, findViewById searches the toolbar's whole subtree. It yields at
        // most one view.
        final View view = toolbar != null ? toolbar.findViewById(id) : null;
        if (view != null) {
            found.add(view);
        }
        return found;
    }

    /**
     * Inflates the layout at the end of the toolbar, tagged. A positive width or height is the view's
     * minimum size in pixels (it wraps its content); MATCH_PARENT / WRAP_CONTENT are used as they are.
     */
    @Override
    public List addToolbarCustomToolView(int layoutId, int width, int height, int marginStart, int marginEnd,
                                         int gravity, String tag) {
        final List<View> added = new ArrayList<>();
        final TwsToolbar toolbar = getTwsToolbar();
        if (toolbar != null) {
            // The view is inflated with attachToRoot false, so the LinearLayout params built below
            // are the ones addView applies.
            final View view = LayoutInflater.from(this).inflate(layoutId, toolbar, false);
            // Example: a width of 48 gives WRAP_CONTENT with a 48 px minimum width. A width of
            // MATCH_PARENT (-1) is passed through unchanged, and Math.max turns the minimum into
            // 0.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width > 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : width,
                height > 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : height);
            view.setMinimumWidth(Math.max(width, 0));
            view.setMinimumHeight(Math.max(height, 0));
            params.setMarginStart(marginStart);
            params.setMarginEnd(marginEnd);
            params.gravity = gravity;
            view.setTag(tag);
            // addView without an index appends the view, so tool views appear in the order they
            // were added.
            toolbar.addView(view, params);
            added.add(view);
        }
        return added;
    }

    @Override
    public void removeToolbarToolView(String tag) {
        final TwsToolbar toolbar = getTwsToolbar();
        // findViewInToolbar builds a new list, so removing views while iterating over it does not
        // disturb the loop. With no toolbar the list is empty, and toolbar is never dereferenced.
        for (View view : findViewInToolbar(tag)) {
            toolbar.removeView(view);
        }
    }
}
