/*
 * Tests the saved-screeners view model by replacing the app session with a dynamic proxy that
 * records each submitted request and answers it inside the call. setUp swaps in the proxy and
 * clears the screener cache, and tearDown restores the captured session. Before loading, a test
 * sets nextReply: a JSON string is delivered through onSuccess, while null makes the proxy call
 * onResult with an error text.
 */
package zenralio.activity.screenersv2.savedscreeners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlinx.coroutines.flow.StateFlow;
import screenerlist.ScreenerState;
import selvetro.SelvetroManager;
import utils.AppSession;
import utils.AppSessionFacade;
import utils.RequestState;
import utils.StringCallback;

/**
 * Saved screeners list: the list screen's view model asks the backend for the saved screeners
 * and shows them newest first; a failed reply leaves the list in the failed state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SavedSelvetroViewModelTest {
    /**
     * The session that was in place before setUp; tearDown puts it back.
     */
    private AppSession m_session;
    private final List<String> sent = new ArrayList<>();
    /**
     * Body the proxy delivers for the next submitRequest; null takes the failure path.
     */
    private String nextReply;

    @Before
    public void setUp() {
        // the app's session, given back after the test
        m_session = AppSessionFacade.delegate;
        AppSessionFacade.setDelegate((AppSession) Proxy.newProxyInstance(AppSession.class.getClassLoader(),
                new Class[]{AppSession.class}, (proxy, method, args) -> {
                    // Only submitRequest is handled; every other session method does nothing and
                    // returns null.
                    if (method.getName().equals("submitRequest")) {
                        // The first argument is the request path, recorded so the test can check
                        // which endpoint was called.
                        sent.add((String) args[0]);
                        // The sixth argument is the callback; it is answered before submitRequest
                        // returns.
                        if (nextReply == null) {
                            ((StringCallback) args[5]).onResult("no connection");
                        } else {
                            ((StringCallback) args[5]).onSuccess(nextReply);
                        }
                    }
                    return null;
                }));
        SelvetroManager.getInstance().clearCache();
    }

    @After
    public void tearDown() {
        SelvetroManager.getInstance().clearCache();
        AppSessionFacade.delegate = m_session;
    }

    @SuppressWarnings("unchecked")
    private static ScreenerState state(SavedSelvetroViewModel vm) {
        // Reads the StateFlow's current value directly, without collecting it.
        return ((StateFlow<ScreenerState>) vm.getUiState()).getValue();
    }

    @Test
    public void loadShowsSavedScreenersNewestFirst() {
        // Growth has timestamp 5 and Value has 7, and the reply lists them oldest first, so newest
        // first must put Value at index 0.
        nextReply = "{\"scanners\":[{\"id\":\"1\",\"name\":\"Growth\",\"timestamp\":5},{\"id\":\"2\",\"name\":\"Value\",\"timestamp\":7}]}";
        SavedSelvetroViewModel vm = new SavedSelvetroViewModel();
        vm.loadSelvetro(false);
        // Runs anything the view model posted to the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle();

        ScreenerState s = state(vm);
        assertEquals("/tws.proxy/ccpgw/scanners/list", sent.get(0));
        assertEquals(RequestState.Finished, s.getState());
        assertEquals(2, s.getSelvetro().size());
        assertEquals("Value", s.getSelvetro().get(0).getName());
        assertEquals("Growth", s.getSelvetro().get(1).getName());
    }

    @Test
    public void failedReplyLeavesListFailed() {
        nextReply = null;
        SavedSelvetroViewModel vm = new SavedSelvetroViewModel();
        vm.loadSelvetro(false);
        shadowOf(Looper.getMainLooper()).idle();

        // With no reply body, the state ends Failed and the list stays empty.
        assertEquals(RequestState.Failed, state(vm).getState());
        assertEquals(0, state(vm).getSelvetro().size());
    }
}
