/*
 * Builds each kind of LoginMessage through its static factories and encodes it. The encoding is
 * decoded back into a field map with WireFormat, after checking that its message type is "A". The
 * three cases are the signed challenge answer, the session token login and the idle check.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.connection.auth2.ChallengeProof;
import com.connection.auth2.MobileAuthParams;
import com.connection.connect.WireFormat;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Encoding of the "A" login messages: the challenge answer, the session token login, the idle check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginMessageTest {

    /**
     * encode() is called twice, once for the type and once for the fields. The map therefore
     * assumes both calls give the same text.
     */
    private static Map<String, String> fields(LoginMessage m) {
        assertEquals("A", WireFormat.type(m.encode()));
        return WireFormat.fields(m.encode());
    }

    @Test
    public void challengeAnswerIsAProofOfThePasswordNotThePassword() {
        MobileAuthParams params = new MobileAuthParams();
        // The password "demo123" is answered against the challenge "00ff"; message id 9 is
        // expected back in MESSAGE_ID.
        params.answerChallenge("demo123", "00ff");
        Map<String, String> f = fields(LoginMessage.forSignedChallenge(9, params));

        assertEquals("9", f.get(LoginTags.MESSAGE_ID));
        // AUTH_BYTES equals the proof computed from the same password and challenge. It differs
        // from the proof of a password one character off, so the field depends on the password.
        assertEquals(ChallengeProof.compute("demo123", "00ff"), f.get(LoginTags.AUTH_BYTES));
        assertNotEquals(ChallengeProof.compute("demo124", "00ff"), f.get(LoginTags.AUTH_BYTES));
        // No field value anywhere holds the plain password.
        assertTrue(!f.containsValue("demo123"));
    }

    @Test
    public void sessionTokenLoginSendsProductAuthProtocolAndTokenOnlyWhenPresent() {
        Map<String, String> withToken = fields(LoginMessage.forSessionToken(new MobileAuthParams(), "ab12"));
        assertEquals(MobileAuthParams.PROTOCOL, withToken.get(LoginTags.AUTH_PARAMS));
        assertEquals("ab12", withToken.get(LoginTags.MOBILE_TOKEN));
        // PRODUCTS is "4" even though the params object was built with no arguments.
        assertEquals("4", withToken.get(LoginTags.PRODUCTS));

        // An empty token leaves the MOBILE_TOKEN field out entirely rather than sending it with an
        // empty value.
        assertNull(fields(LoginMessage.forSessionToken(new MobileAuthParams(), "")).get(LoginTags.MOBILE_TOKEN));
    }

    @Test
    public void idleCheckIsAnImmutableMessageWithCompetingState2() {
        LoginMessage idle = LoginMessage.forIdleCheck();
        Map<String, String> f = fields(idle);
        assertEquals("2", f.get(LoginTags.COMPETING_STATE));
        assertEquals("1", f.get(LoginTags.PROTOCOL));
        // The idle check is neither fixed nor mutable. Its toString shows the competing state in
        // the form checked next.
        assertTrue(!idle.isFixed() && !idle.isMutable());
        assertTrue(idle.toString().contains("competingState=2"));
    }
}
