/*
 * Tests SelvetroManager with the static AppSessionFacade delegate swapped for a proxy. The proxy
 * records each request path into sent and answers at once with nextReply. setUp and tearDown both
 * clear the manager's cache, and tearDown puts the previous delegate back. Each callback appends
 * to one list, so tests check results by index in call order. Because the proxy replies
 * synchronously, every manager call has finished when it returns.
 */
package selvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import qc.DeleteScreenerRequest;
import qc.SavedScreener;
import qc.SelvetroListRequest;
import utils.AppSession;
import utils.AppSessionFacade;
import utils.StringCallback;

/**
 * The screener client and its caches: saved screeners are fetched once and then served
 * from the cache, a delete drops the cached list, and a backend reply carrying "error" reaches the
 * caller as an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelvetroManagerTest {
    /**
     * The delegate in place before the test; it is restored in tearDown because the facade is
     * static and shared by other tests.
     */
    private AppSession m_session;
    private final List<String> sent = new ArrayList<>();
    private String nextReply;

    @Before
    public void setUp() {
        // the REST session: records each request and answers with nextReply
        // the app's session, given back after the test
        m_session = AppSessionFacade.delegate;
        // Every AppSession method returns null. submitRequest alone records its first argument as
        // the path and calls the StringCallback at index 5 with nextReply.
        AppSessionFacade.setDelegate((AppSession) Proxy.newProxyInstance(AppSession.class.getClassLoader(),
                new Class[]{AppSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("submitRequest")) {
                        sent.add((String) args[0]);
                        ((StringCallback) args[5]).onSuccess(nextReply);
                    }
                    return null;
                }));
        // Clearing first keeps a list cached by an earlier test from answering this test's first
        // request.
        SelvetroManager.getInstance().clearCache();
    }

    @After
    public void tearDown() {
        SelvetroManager.getInstance().clearCache();
        AppSessionFacade.delegate = m_session;
    }

    @Test
    public void savedListIsCachedUntilADeleteDropsIt() {
        List<Object> got = new ArrayList<>();
        nextReply = "{\"scanners\":[{\"id\":\"1\",\"name\":\"Growth\",\"timestamp\":5},{\"id\":\"2\",\"name\":\"Value\",\"timestamp\":7}]}";
        SelvetroManager.getInstance().requestSavedSelvetroList(new SelvetroListRequest(), callback(got), false);
        // The second request is answered from the cache, which is why sent holds only one path
        // below.
        SelvetroManager.getInstance().requestSavedSelvetroList(new SelvetroListRequest(), callback(got), false);

        assertEquals(1, sent.size());
        assertEquals("/tws.proxy/ccpgw/scanners/list", sent.get(0));
        // got.get(1) is the list handed to the second, cached call.
        List<SavedScreener> list = (List<SavedScreener>) got.get(1);
        assertEquals(2, list.size());
        assertEquals("Value", list.get(1).getName());

        nextReply = "{}";
        SelvetroManager.getInstance().deleteScreener(new DeleteScreenerRequest("Growth"), callback(got));
        assertEquals("/tws.proxy/ccpgw/scanners/delete", sent.get(1));
        // After the delete, the cached list is gone and "Growth" has left the timestamp map.
        assertNull(SelvetroManager.getInstance().selvetroList);
        assertTrue(!SelvetroManager.getInstance().screenerTimestamps.containsKey("Growth"));

        nextReply = "{\"scanners\":[{\"id\":\"2\",\"name\":\"Value\",\"timestamp\":7}]}";
        SelvetroManager.getInstance().requestSavedSelvetroList(new SelvetroListRequest(), callback(got), false);
        // The cache was dropped, so this request goes out again: sent now holds list, delete,
        // list.
        assertEquals(3, sent.size());
        // got's last entry is the list from the fresh reply, which now has only "Value".
        assertEquals(1, ((List<?>) got.get(got.size() - 1)).size());
    }

    @Test
    public void replyWithErrorReachesTheCallerAsError() {
        List<Object> got = new ArrayList<>();
        nextReply = "{\"error\":\"not entitled\"}";
        // The third argument is true here, unlike the false used in the caching test.
        SelvetroManager.getInstance().requestSavedSelvetroList(new SelvetroListRequest(), callback(got), true);
        assertEquals("error: not entitled", got.get(0));
        // A reply with an error leaves nothing cached.
        assertNull(SelvetroManager.getInstance().selvetroList);
    }

    /**
     * Errors are stored with an "error: " prefix and results as they are, so both kinds share one
     * list in call order.
     */
    private static StringCallback callback(List<Object> got) {
        return new StringCallback() {
            @Override
            public void onResult(String error) {
                got.add("error: " + error);
            }

            @Override
            public void onSuccess(Object result) {
                got.add(result);
            }
        };
    }
}
