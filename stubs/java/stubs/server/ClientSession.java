/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import com.connection.connect.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connected client of the stand-in server and what it has told the server so far.
 */
public class ClientSession implements Runnable {

    public final TradingServer server;
    public final Socket socket;
    public final OutputStream out;

    /** Set once the client has logged in. */
    public volatile String username;
    public volatile boolean paper;
    public volatile boolean readOnly;
    public volatile String account;
    /** Username and nonce of a login waiting for its challenge answer. */
    public String pendingUser;
    public String pendingNonce;
    public String pendingServerName;
    public boolean pendingReadOnly;
    /** User whose password was right and who still has to give the second-factor code. */
    public String pendingSecondFactorUser;
    /** The challenge sent to a user of the app's device authenticator, while its answer is awaited. */
    public String pendingAuthenticatorChallenge;

    public ClientSession(TradingServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    public boolean isLoggedIn() {
        return username != null;
    }

    public void send(ServerMessage message) throws IOException {
        WireFormat.writeFrame(out, message.encode());
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            byte[] frame;
            while ((frame = WireFormat.readFrame(in)) != null) {
                ServerMessage message = ServerMessage.parse(new String(frame, WireFormat.CHARSET));
                server.dispatch(this, message);
            }
        } catch (IOException e) {
            // client went away
        } finally {
            close();
        }
    }

    public void close() {
        server.clients.remove(this);
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
