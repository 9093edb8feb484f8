/*
 * Switches the app bar's scroll flag according to whether the scroll container's first child fits
 * on screen, checked on every global layout pass. When scrolling is enabled and the content fits
 * in the space left by the app bar, the flag is cleared. When scrolling is disabled and the
 * content is taller than the container, the flag is set. After each check, a one-shot
 * pendingAction runs if one is queued.
 */
package zenralio.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;

import utils.Logger;

/**
 * Turns the app bar scroll flag on when the scroll container's content does not fit,
 * and off again when it fits.
 */
public class AppBarScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ViewGroup scrollContainer;
    public final View appBar;

    /**
     * Runs once after the next layout check and is then set back to null, so it must be queued
     * again for each later pass.
     */
    public Runnable pendingAction;

    public AppBarScrollListener(View appBar, ViewGroup scrollContainer) {
        this.appBar = appBar;
        this.scrollContainer = scrollContainer;
    }

    @Override
    public void onGlobalLayout() {
        View childView = scrollContainer.getChildAt(0);
        if (childView != null) {
            // The content height includes the container's vertical padding, so padding alone can
            // make content overflow.
            int desiredHeight = childView.getHeight()
                    + scrollContainer.getPaddingTop()
                    + scrollContainer.getPaddingBottom();
            AppBarLayout.LayoutParams appBarLayoutParams = (AppBarLayout.LayoutParams) appBar.getLayoutParams();
            if ((appBarLayoutParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) > 0) {
                if ((appBarLayoutParams.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) > 0) {
                    // With exit-until-collapsed, the bar keeps its minimum height, so more room is
                    // left for content. For example, with a container of 1000, a bar of 200 and a
                    // minimum of 56, the limit is 856, and content of 800 clears the flag.
                    if (desiredHeight <= scrollContainer.getHeight() - appBar.getHeight() + appBar.getMinimumHeight()) {
                        //withdraw flag of scrolling to change its size
                        appBarLayoutParams.setScrollFlags(appBarLayoutParams.getScrollFlags()
                                & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                        // A layout request is needed so the changed flags take effect on the next
                        // pass.
                        appBar.requestLayout();
                    }
                } else {
                    if (desiredHeight <= scrollContainer.getHeight() - appBar.getHeight()) {
                        //withdraw flag of scrolling to change its size
                        appBarLayoutParams.setScrollFlags(appBarLayoutParams.getScrollFlags()
                                & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                        appBar.requestLayout();
                    }
                }
            } else {
                // Here the comparison uses the full container height, not the height minus the
                // bar.
                if (desiredHeight > scrollContainer.getHeight()) {
                    // allow scroll for AppBarLayout
                    appBarLayoutParams.setScrollFlags(appBarLayoutParams.getScrollFlags()
                            | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                    appBar.requestLayout();
                }
            }
        } else {
            Logger.warning("ScrollView doesn't have a child in Order Edit screen. It is strange.");
        }
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }
}
