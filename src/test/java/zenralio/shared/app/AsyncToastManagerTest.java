/*
 * Checks AsyncToastManager against a BaseActivity screen, an AppHostContext built with a dynamic
 * proxy and a proxied AppContext backend whose login state the test switches. A toast added while
 * logged out stays in pendingToasts; after the flag turns on and scheduleToastShow runs, it shows
 * on the screen and the queue empties. A second test builds the message from JSON with a null url
 * and checks the snackbar text has no click listener. tearDown clears the backend so the proxy
 * does not reach later tests.
 */
package zenralio.shared.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import control.AppConfig;
import ui.BottomSheetContent;
import zenralio.activity.base.BaseActivity;
import zenralio.app.R;

/** A message the server sends for the user waits for a ready session and a screen, then shows there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncToastManagerTest {

    /**
     * An empty BaseActivity subclass, so Robolectric can build a screen carrying the app's base
     * behaviour.
     */
    public static class ScreenActivity extends BaseActivity {
    }

    /**
     * A one-element array, so the proxy's lambda reads a flag the test can still change.
     */
    private final boolean[] m_loggedIn = {false};

    @After
    public void tearDown() {
        AppContext.getInstance().setBackend(null);
    }

    /** The session answers from a backend that is logged in once the test says so. */
    private void installSession() {
        // Only isLoggedIn follows the test's flag; every other method returns false when it
        // returns boolean and null otherwise.
        AppContext.getInstance().setBackend((AppContext.Backend) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
            new Class[] {AppContext.Backend.class}, (proxy, method, args) -> {
                if (method.getName().equals("isLoggedIn")) {
                    return m_loggedIn[0];
                }
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
    }

    /**
     * The host hands out the given activity and runs posted work through runOnUiThread; all other
     * methods answer false or null the same way as the backend.
     */
    private static AppHostContext hostFor(Activity activity) {
        return (AppHostContext) Proxy.newProxyInstance(AppHostContext.class.getClassLoader(),
            new Class[] {AppHostContext.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "activity":
                        return activity;
                    case "postToUi":
                        activity.runOnUiThread((Runnable) args[0]);
                        return null;
                    default:
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
    }

    private static boolean shows(View v, String text) {
        // Unlike the prompt test's search, this one needs the whole text to match exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void toastWaitsForReadySessionThenShowsOnScreen() {
        final ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        final AsyncToastManager toasts = new AsyncToastManager(hostFor(activity));
        installSession();

        toasts.addToast(new BottomSheetContent("Your deposit arrived"));
        // Idling runs all posted work; while logged out the toast is neither shown nor removed
        // from the queue.
        ShadowLooper.idleMainLooper();
        assertFalse(shows(activity.getWindow().getDecorView(), "Your deposit arrived"));
        assertFalse(toasts.pendingToasts.isEmpty());

        m_loggedIn[0] = true;
        // The session state follows the backend's isLoggedIn, which confirms the flag change took
        // effect.
        assertTrue(AppConfig.instance().sessionState().isReady());
        // Changing the flag notifies nothing, so the show is scheduled explicitly and the looper
        // idled again.
        toasts.scheduleToastShow();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(activity.getWindow().getDecorView(), "Your deposit arrived"));
        assertTrue(toasts.pendingToasts.isEmpty());
    }

    @Test
    public void aMessageWhoseLinkIsNullIsNoLink() throws Exception {
        final ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        final AsyncToastManager toasts = new AsyncToastManager(hostFor(activity));
        installSession();
        m_loggedIn[0] = true;

        // With the session already ready, the toast shows at once; a null url in the JSON gives
        // text with no click listener.
        toasts.addToast(BottomSheetContent.fromJson(new JSONObject("{\"message\":\"Your deposit arrived\",\"url\":null}")));
        ShadowLooper.idleMainLooper();
        final TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals("Your deposit arrived", text.getText().toString());
        assertFalse(text.hasOnClickListeners());
    }
}
