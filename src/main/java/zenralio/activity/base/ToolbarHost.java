/*
 * Declares the toolbar operations an activity host provides. The optional ones default to doing
 * nothing, returning null or reporting no tool view. The static applyToolbarPolicy sets each
 * toolbar's icon visibility and navigation type from BaseActivityCallbacks. It decides the
 * three-dot configuration menu and the feedback icon together, so it shows at most one of them.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.view.View;

import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.component.VerticalEllipsisForConfig;
import zenralio.shared.util.BaseUIUtil;

import control.FeatureFlags;

import app.android.DialogHelper;

import java.util.List;

public interface ToolbarHost {
    void setTitle(final String title, int rightIconId);

    void setNavigationType(final TwsToolbar.NavDefaultDrawable drawableId);

    default void setSearchVisibility(int visibility) { }

    /**
     * Refresh toolbar menu
     */
    default void refreshToolbar() { }

    /**
     * Add a view to a toolbar
     */

    default List<View> addToolbarToolView(int drawableId, int position, final String TAG) {
        // Default hosts add nothing and return null rather than an empty list, so callers must
        // check for null.
        return null;
    }

    default List<View> addToolbarToolView(int position, final String TAG) {
        return null;
    }
    default void removeToolbarToolView(String TAG) { }
    default void removeToolbarToolView(List list) { }

    void clearToolbarToolViews();

    List<View> findViewInToolbar(final String tag);
    List<View> findViewInToolbar(final int id);

    /**
     * Add a view to a toolbar.
     * Include LayoutParams for the view.
     */
    List addToolbarCustomToolView(
        int position,
        int minWidth_dp,
        int minHeight_dp,
        int paddingLeft_dp,
        int paddingRight_dp,
        int drawableId,
        final String TAG
    );

    /**
     * Add a view to the end of a toolbar.
     */
    default List addToolbarCustomToolViewToTheEnd(
            int position,
            int minWidth_dp,
            int minHeight_dp,
            int paddingLeft_dp,
            int paddingRight_dp,
            int drawableId,
            final String TAG
    ) {
        return null;
    }

    /**
     * Defaults to false, so a host that does not override it reports no tool view for any tag.
     */
    default boolean toolViewPresent(String tag) {
        return false;
    }

    /**
     * Applies the callbacks' visibility and navigation settings to every toolbar of the list.
     */
    static void applyToolbarPolicy(List<TwsToolbar> toolbarList, Activity activity, BaseActivityCallbacks callbacks) {
        // The three-dot menu shows only when the callbacks allow it and DialogHelper finds
        // configuration items for the activity.
        boolean showCustomThreeDotMenuVisible = false;
        if (callbacks.allowThreeDotMenu()) {
            showCustomThreeDotMenuVisible = DialogHelper.hasConfigItems(activity);
        }

        // The page-configuration icon in the window decor view follows the same flag, set once for
        // the window rather than per toolbar.
        VerticalEllipsisForConfig.showHidePageConfigurationIcon(activity.getWindow()
                .getDecorView(), showCustomThreeDotMenuVisible);
        for (TwsToolbar twsToolbar: toolbarList) {
            // Each icon below is touched only when this toolbar has it.
            View notificationIcon = twsToolbar.getNotificationView();
            if (notificationIcon != null) {
                BaseUIUtil.setVisibleOrGone(notificationIcon, callbacks.allowNotificationsOnToolbar());
                notificationIcon.requestLayout();
            }

            boolean allowSearch = callbacks.allowGlobalSearch();
            View searchIcon = twsToolbar.getSearchView();
            if (searchIcon != null) {
                BaseUIUtil.setVisibleOrGone(searchIcon, allowSearch);
            }
            // With the MINI search default, the title view is clickable exactly when global search
            // is allowed; other defaults leave it unchanged.
            if (twsToolbar.getSearchDefault() == TwsToolbar.SearchDefault.MINI) {
                View titleIcon = twsToolbar.getTitleView();
                if (titleIcon != null) {
                    titleIcon.setClickable(allowSearch);
                }
            }

            View optionsMenuView = twsToolbar.getOptionsMenuView();
            if (optionsMenuView != null) {
                BaseUIUtil.setVisibleOrGone(optionsMenuView, showCustomThreeDotMenuVisible);
            }

            View feedbackIcon = twsToolbar.getFeedbackView();
            // When followMonolith is on, the feedback icon is left as it is. Otherwise it shows
            // only when the three-dot menu is hidden, feedback is allowed and the activity is a
            // FeedbackActivity that wants the button.
            if (!FeatureFlags.followMonolith()) {
                if (feedbackIcon != null) {
                    BaseUIUtil.setVisibleOrGone(feedbackIcon, !showCustomThreeDotMenuVisible
                            && callbacks.allowFeedback() && activity instanceof FeedbackActivity
                            && ((FeedbackActivity) activity).showFeedbackButton());
                }
            }

            TwsToolbar.NavDefaultDrawable navigationIcon = callbacks.navigationType(twsToolbar);
            // A null navigation type leaves the toolbar's navigation setting unchanged.
            if (navigationIcon != null) {
                twsToolbar.setNavigationType(navigationIcon);
            }

            // Relayout after all visibility changes so the toolbar reflects them.
            twsToolbar.requestLayout();
        }
    }
}
