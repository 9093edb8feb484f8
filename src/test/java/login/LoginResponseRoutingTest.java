/*
 * Feeds hand-built "A" replies to a LoginResponseHandler and records, through a LoginSession2
 * subclass, which view callback each reply reaches. Every callback appends to one shared list in
 * arrival order, so each assertion reads the index for the reply just sent. In order, the replies
 * are: success info, failure text, a known error code, an unknown error code, and a keep-page
 * request.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.connection.connect.WireFormat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.BaseError;
import control.LoginErrorReason;
import control.ServerError;
import messages.ApiError;

/** Login replies are routed by success, failure text and error code. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseRoutingTest {

    /** Records what the handler tells the view. */
    private static class Recorder extends LoginSession2 {
        /**
         * Holds strings for info, failure and keep-page calls, but the BaseError itself for
         * account updates, which is why the error checks cast.
         */
        final List<Object> calls = new ArrayList<>();
        LoginResponseInfo info;

        Recorder() {
            // The base class is built with nulls and empty strings; only the four overridden
            // callbacks are exercised.
            super(null, new LoginMode("demo", "", null, false), "", null);
        }

        @Override public void onLoginInfo(LoginResponseInfo i) { info = i; calls.add("info"); }
        @Override public void onLoginFailure(String text) { calls.add("failure:" + text); }
        @Override public void onAccountUpdate(BaseError e) { calls.add(e); }
        @Override public void onLoginDontResetPage(String p) { calls.add("keep:" + p); }
    }

    /**
     * The text is "A" followed by WireFormat.SEP and each field in turn. For example, reply("x=1",
     * "y=2") gives "A" + SEP + "x=1" + SEP + "y=2".
     */
    private static ApiError reply(String... fields) {
        StringBuilder sb = new StringBuilder("A");
        for (String f : fields) {
            sb.append(WireFormat.SEP).append(f);
        }
        return new ApiError(sb.toString());
    }

    @Test
    public void repliesAreRoutedBySuccessFailureAndErrorCode() {
        Recorder view = new Recorder();
        LoginResponseHandler handler = new LoginResponseHandler(view);

        handler.onLoginResponse(reply(LoginTags.SUCCESS + "=1", LoginTags.INFO_ACCOUNTS + "=U1,U2",
                LoginTags.INFO_USER + "=demo", LoginTags.INFO_PAPER + "=1"));
        assertEquals("info", view.calls.get(0));
        assertEquals("U1,U2", view.info.getAccounts());
        assertEquals("demo", view.info.getUserName());
        assertTrue(view.info.isPaper());

        handler.onLoginResponse(reply(LoginTags.FAILURE + "=1", LoginTags.FAILURE_TEXT + "=Bad password"));
        assertEquals("failure:Bad password", view.calls.get(1));

        // Error code 1 with no text is mapped to INVALID_CREDENTIALS2, compared by code.
        handler.onLoginResponse(reply(LoginTags.ERROR_CODE + "=1"));
        assertEquals(ServerError.INVALID_CREDENTIALS2.getCode(), ((BaseError) view.calls.get(2)).getCode());

        // Code 9999 is not one the handler maps. It becomes a LoginErrorReason whose message is
        // the failure text.
        handler.onLoginResponse(reply(LoginTags.ERROR_CODE + "=9999", LoginTags.FAILURE_TEXT + "=Try later"));
        assertTrue(view.calls.get(3) instanceof LoginErrorReason);
        assertEquals("Try later", ((BaseError) view.calls.get(3)).getMessage());

        // DONT_RESET_PAGE hands its value, here "p2", to onLoginDontResetPage.
        handler.onLoginResponse(reply(LoginTags.DONT_RESET_PAGE + "=p2"));
        assertEquals("keep:p2", view.calls.get(4));
    }
}
