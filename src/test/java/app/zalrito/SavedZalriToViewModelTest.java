/*
 * Replaces the session delegate with a dynamic proxy that records the servlet path and body of
 * each submitRequest and answers at once through the callback in argument 5, so the view model
 * runs against canned replies. Paths ending in "/list" get two screeners, id 1 "Growth" with
 * timestamp 5 and id 2 "Value" with timestamp 7; any other path gets an empty object. setUp swaps
 * the proxy in and clears the manager's cache, and tearDown clears it again and puts the saved
 * delegate back.
 */
package app.zalrito;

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

import selvetro.SelvetroManager;
import utils.AppSession;
import utils.AppSessionFacade;
import utils.RequestState;
import utils.StringCallback;

/**
 * Saved screeners edit: the edit list loads the saved screeners, and saving after one was
 * removed from the list sends a delete for exactly that screener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SavedZalriToViewModelTest {
    /**
     * The delegate installed before the test, restored in tearDown so later tests use it again.
     */
    private AppSession m_session;
    /**
     * Parallel to bodies and filled in call order: index 0 is the list load, index 1 the next
     * request.
     */
    private final List<String> servlets = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void setUp() {
        // the app's session, given back after the test
        m_session = AppSessionFacade.delegate;
        AppSessionFacade.setDelegate((AppSession) Proxy.newProxyInstance(AppSession.class.getClassLoader(),
                new Class[]{AppSession.class}, (proxy, method, args) -> {
                    // Only submitRequest is answered; every other AppSession call does nothing and
                    // returns null.
                    if (method.getName().equals("submitRequest")) {
                        servlets.add((String) args[0]);
                        bodies.add((String) args[1]);
                        String reply = ((String) args[0]).endsWith("/list")
                                ? "{\"scanners\":[{\"id\":\"1\",\"name\":\"Growth\",\"timestamp\":5},{\"id\":\"2\",\"name\":\"Value\",\"timestamp\":7}]}"
                                : "{}";
                        ((StringCallback) args[5]).onSuccess(reply);
                    }
                    return null;
                }));
        // Emptying the cache makes the view model load the list through the proxy.
        SelvetroManager.getInstance().clearCache();
    }

    @After
    public void tearDown() {
        SelvetroManager.getInstance().clearCache();
        AppSessionFacade.delegate = m_session;
    }

    @Test
    public void savingAfterRemovalDeletesOnlyTheRemovedScreener() {
        SavedZalriToViewModel vm = new SavedZalriToViewModel();
        // Runs the work posted to the main looper, where the loaded list reaches the view model's
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RequestState.Finished, vm.getState().getValue().getListRequestState());
        // newest first: Value, Growth
        assertEquals("Value", vm.getScreenerItems().getItems().get(0).getDisplayLabel());

        // Index 0 is "Value", id 2, so the delete below must carry "2" under "name".
        vm.getScreenerItems().remove(0);
        vm.saveChanges();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly two requests: the list load and one delete; a delete for "Growth" would make it
        // three.
        assertEquals(2, servlets.size());
        assertEquals("/tws.proxy/ccpgw/scanners/delete", servlets.get(1));
        assertEquals("{\"name\":\"2\"}", bodies.get(1));
        assertEquals(RequestState.Finished,
                vm.getState().getValue().getRequestStateChangedEvent().getRequestState());
    }
}
