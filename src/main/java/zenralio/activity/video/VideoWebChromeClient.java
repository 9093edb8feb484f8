/*
 * Switches an embedded web video into and out of full screen. It moves the custom view supplied by
 * the WebView into a container and toggles the visibility of the normal content. Show and hide
 * requests each post their view changes to a Handler, so the swap runs on a later pass of the
 * current thread's message loop. The posted tasks share the full-screen flag, the custom view and
 * its callback. Subclasses learn of each change through notifyFullScreenChanged, and
 * handleBackPress lets the owner close full screen on back.
 */
package zenralio.activity.video;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import zenralio.shared.web.WebChromeClientWithInjections;
import zenralio.shared.web.WebInjectionSource;

import utils.Logger;

/**
 *  Commons logic to support full screen mode of videos embedded in WebView. Implementation supports the following methods:
 *  {@link #onShowCustomView(View, CustomViewCallback)} and {@link #onHideCustomView()} of {@link WebChromeClient}.
 */
public abstract class VideoWebChromeClient extends WebChromeClientWithInjections {
    private final View nonFullScreenView; // hidden while the video is in full screen mode
    private final ViewGroup fullScreenView; // the custom view is added to this View in full screen mode
    /**
     * Holds the frame last shown in full screen, so hiding can remove exactly that frame from the
     * container.
     */
    private FrameLayout customView;
    /**
     * Set when showing and cleared after hiding; null means there is no callback to notify.
     */
    private CustomViewCallback customViewCallback;
    /**
     * Becomes true only inside the posted show task, so it stays false until that task has run.
     */
    private boolean videoFullScreen;

    public VideoWebChromeClient(View nonFullScreenView, ViewGroup fullScreenView, WebInjectionSource jsInjectionSource, logging.Logger log) {
        super(jsInjectionSource, log);
        Logger.info("VideoWebChromeClient<> nonFullScreenView=" + nonFullScreenView + "; fullScreenView=" + fullScreenView);
        this.nonFullScreenView = nonFullScreenView;
        this.fullScreenView = fullScreenView;
    }

    /** Called after the full screen state has changed. */
    public abstract void notifyFullScreenChanged(final boolean fullScreen);

    @Override
    public void onHideCustomView() {
        Logger.info("onHideCustomView() m_isVideoFullScreen=" + videoFullScreen);
        // Acts only when full screen is on, so a hide request that arrives before the posted show
        // task has run does nothing.
        if (videoFullScreen) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The WebView callback is notified only while the container is still attached
                    // and a callback is held. When the container is detached, the callback is
                    // skipped, but the views are still restored below.
                    if (fullScreenView.isAttachedToWindow() && customViewCallback != null) {
                        try {
                            customViewCallback.onCustomViewHidden();
                        } catch (Exception e) {
                            Logger.error("Error calling callback.onCustomViewHidden(): " + e, e);
                        }
                    }

                    // Restores the normal view before removing the frame, then clears the state
                    // and reports false to the subclass.
                    nonFullScreenView.setVisibility(View.VISIBLE);
                    fullScreenView.removeView(customView);
                    fullScreenView.setVisibility(View.GONE);
                    videoFullScreen = false;
                    customViewCallback = null;
                    notifyFullScreenChanged(videoFullScreen);
                }
            });
        }
    }
    public boolean isVideoFullScreen() {
        return videoFullScreen;
    }


    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        try {
            Logger.info("onShowCustomView: " + view);
            // A view that is not a FrameLayout is ignored, so full screen is not entered for it
            // and its callback is not kept.
            if (view instanceof FrameLayout) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FrameLayout frameLayout = (FrameLayout) view;
                            final View focusedChild = frameLayout.getFocusedChild();
                            Logger.info(" focusedChild: " + focusedChild + "; m_nonFullScreenView: " + nonFullScreenView + "; m_fullScreenView: " + fullScreenView);
                            // Storing the callback and frame here lets onHideCustomView undo
                            // exactly this view later.
                            customViewCallback = callback;
                            customView = frameLayout;
                            nonFullScreenView.setVisibility(View.GONE);
                            // The frame is added to fill the container in both width and height.
                            fullScreenView.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            fullScreenView.setVisibility(View.VISIBLE);
                            videoFullScreen = true;
                            notifyFullScreenChanged(videoFullScreen);
                        } catch (Exception e) {
                            Logger.error("onShowCustomView.post error: " + e, e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("onShowCustomView error: " + e, e);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is dropped, so this overload behaves the same as the
        // two-argument one.
        onShowCustomView(view, callback);
    }

    public boolean handleBackPress() {
        Logger.debug("VideoWebChromeClient.onBackPressed() m_isVideoFullScreen=" + videoFullScreen);
        // Returns true while full screen is on, so the press counts as handled; the actual exit
        // happens later in the task that onHideCustomView posts.
        if (videoFullScreen) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }
}
