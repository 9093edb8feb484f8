/*
 * Asks the login server on a background thread to issue a new password for a reset session. It
 * then records the outcome in NewPasswordState on the main thread, and either shows the password
 * in a new fragment or shows the error as a toast. The request is sent only when the controller is
 * built without saved state and has a session id.
 */
package ibkeycontroller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectionType;
import com.connection.connect.RawResponse;
import com.connection.connect.WireFormat;

import java.io.IOException;

import ibkeymodel.ChallengeState;
import ibkeystate.NewPasswordState;

import login.LoginTags;

import messages.ApiError;
import messages.MessageType;

import pa.ConnectionBase;

import utils.Logger;

import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;
import zenralio.activity.lorvavia.newpassword.LorvaViaNewPasswordFragment;

/**
 * Sets a new password for the password-reset session named by the link the user opened: asks the
 * trading server ("N" request, no login needed) and shows the new password it issued.
 */
public class NewPasswordController extends LorvaViaFragmentController {

    public static final String NEW_PASSWORD_MESSAGE = "N";

    public final String sessionId;
    public final NewPasswordState state = new NewPasswordState();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NewPasswordController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId, String sessionId) {
        super(savedInstanceState, hostFragment, containerViewId);
        this.sessionId = sessionId;
        if (savedInstanceState == null && sessionId != null) {
            requestNewPassword();
        }
    }

    public NewPasswordState getState() {
        return state;
    }

    public void requestNewPassword() {
        Thread t = new Thread(() -> {
            ApiError reply = null;
            // A new connection for each request, of the login type; the finally block closes it
            // whether the exchange succeeded or threw.
            ConnectionBase c = ConnectionBase.create(BaseConnectLogic.serverParams(ConnectionType.LOGIN));
            try {
                c.connect();
                MessageType request = new MessageType(NEW_PASSWORD_MESSAGE);
                request.put(Integer.parseInt(LoginTags.RESET_SESSION), sessionId);
                c.sendBody(request.encode());
                byte[] frame = WireFormat.readFrame(c.getInputStream());
                // A null frame leaves reply null, which onReply handles the same way as a failed
                // connection.
                reply = frame != null ? new ApiError(new RawResponse(frame).toString()) : null;
            } catch (IOException e) {
                Logger.warn("NewPasswordController: request failed: " + e);
            } finally {
                c.close();
            }
            // Copied into a final local because the lambda below cannot capture reply, which is
            // reassigned.
            ApiError answer = reply;
            mainHandler.post(() -> onReply(answer));
        }, "new-password");
        // A daemon thread, so a pending request does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    public void onReply(ApiError reply) {
        // A reply without the new-password field takes the error path. The server's reset-error
        // text is used if present, else a generic message.
        String password = reply != null ? reply.fields().getString(Integer.parseInt(LoginTags.NEW_PASSWORD)) : null;
        if (password == null) {
            String error = reply != null ? reply.fields().getString(Integer.parseInt(LoginTags.RESET_ERROR)) : null;
            state.failed(error != null ? error : "connection failed");
            // The host activity may be gone when the reply arrives; the toast is then skipped, but
            // the state still records the failure.
            if (getHostActivity() != null) {
                Toast.makeText(getHostActivity(), state.error, Toast.LENGTH_LONG).show();
            }
            return;
        }
        state.done(password);
        // The state is set first, so it holds the password even when the fragment is no longer
        // added and nothing is shown.
        if (getHostFragment().isAdded()) {
            showFragment(LorvaViaNewPasswordFragment.createFragment(new ChallengeState(password)), "newPassword");
        }
    }
}
