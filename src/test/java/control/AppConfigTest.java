/*
 * Each test starts a single-client loopback server on a daemon thread, connects a ConnectionBase
 * to it with the app config attached as its listener, then sends MessageType requests and waits on
 * a handler's queue. The server echoes the request id and symbol with one extra tag=value field,
 * or reads and drops every frame when given null. An outcome is either an ApiError reply or a
 * "failed: " string. tearDown resets the config and closes the connection and the socket, so
 * pending requests do not carry into the next test.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.brarovia.FieldTags;

import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;
import com.connection.connect.WireFormat;

import messages.ApiError;
import messages.MessageType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import pa.ConnectionBase;

/** Requests go out over the session's connection; replies reach the handler of their request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppConfigTest {
    private ServerSocket server;
    private ConnectionBase connection;

    /**
     * Queues every outcome so the test thread can wait for it with a timeout; it holds up to 10
     * entries.
     */
    private static final class Replies implements AppConfig.MessageHandler {
        final BlockingQueue<Object> got = new ArrayBlockingQueue<>(10);

        @Override
        public void onMessage(ApiError reply) {
            got.add(reply);
        }

        @Override
        public void onFailure(String reason) {
            got.add("failed: " + reason);
        }
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.instance().reset();
        if (connection != null) {
            connection.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /** A server that answers every request with its request id and the given extra field. */
    private void startServer(final String replyField) throws Exception {
        // Port 0 picks a free port; the backlog of 1 fits the single client.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // Only one connection is accepted; the loop ends when readFrame returns null, and an
            // exception from a closed socket is swallowed.
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] frame;
                while ((frame = WireFormat.readFrame(in)) != null) {
                    // With no reply field, requests get no answer and stay pending, which the
                    // disconnect test needs.
                    if (replyField == null) {
                        continue;
                    }
                    MessageType request = MessageType.parse(new String(frame, WireFormat.CHARSET));
                    MessageType reply = new MessageType(request.getType());
                    reply.put(FieldTags.REQUEST_ID, FieldTags.REQUEST_ID.getString(request));
                    reply.put(FieldTags.SYMBOL, FieldTags.SYMBOL.getString(request));
                    // replyField is "tag=value": the text before the first '=' is parsed as the
                    // tag number and the rest is the value, so "id=no permission" yields the value
                    // "no permission", space included.
                    int eq = replyField.indexOf('=');
                    reply.put(Integer.parseInt(replyField.substring(0, eq)), replyField.substring(eq + 1));
                    WireFormat.writeFrame(out, reply.encode());
                }
            } catch (Exception ignored) {
                // the test ends the connection
            }
        });
        // A daemon thread does not keep the JVM running while it blocks in accept or readFrame.
        t.setDaemon(true);
        t.start();
        connection = new ConnectionBase(new ConnectionParams("127.0.0.1", server.getLocalPort(), false, ConnectionType.values()[0]));
        connection.connect();
        // Whatever attach returns becomes the connection's listener, set before start is called.
        connection.setListener(AppConfig.instance().attach(connection));
        connection.start();
    }

    @Test
    public void replyReachesTheHandlerOfItsRequest() throws Exception {
        startServer(FieldTags.LAST.getId() + "=101.5");
        Replies handler = new Replies();
        MessageType request = new MessageType("Q");
        request.put(FieldTags.SYMBOL, "IBM");

        // sendRequest returns the id it gave the request; the server copies that id back, and the
        // config matches the reply on it.
        String requestId = AppConfig.instance().sendRequest(request, handler);

        assertNotNull(requestId);
        Object reply = handler.got.poll(5, TimeUnit.SECONDS);
        assertTrue(String.valueOf(reply), reply instanceof ApiError);
        ApiError answer = (ApiError) reply;
        assertEquals(requestId, answer.getRequestId());
        assertEquals("IBM", FieldTags.SYMBOL.getString(answer.fields()));
        assertEquals("101.5", FieldTags.LAST.getString(answer.fields()));
        assertTrue("a one-time reply ends the request", !AppConfig.instance().isPending(requestId));
    }

    @Test
    public void errorReplyFailsTheRequest() throws Exception {
        // A reply carrying the error-text field goes to onFailure with that text instead of
        // onMessage.
        startServer(FieldTags.ERROR_TEXT.getId() + "=no permission");
        Replies handler = new Replies();
        AppConfig.instance().sendRequest(new MessageType("Q"), handler);
        assertEquals("failed: no permission", handler.got.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void closedConnectionFailsPendingRequests() throws Exception {
        startServer(null);
        Replies pending = new Replies();
        String requestId = AppConfig.instance().sendRequest(new MessageType("Q"), pending);
        assertTrue(AppConfig.instance().isPending(requestId));
        // The silent server keeps the request pending; clearing the connection with
        // setConnection(null) fails it with "disconnected" and removes it.
        connection.close();
        server.close();
        AppConfig.instance().setConnection(null);
        assertEquals("failed: disconnected", pending.got.poll(5, TimeUnit.SECONDS));
        assertTrue(!AppConfig.instance().isPending(requestId));
    }

    @Test
    public void requestWithoutConnectionIsNotSent() {
        Replies handler = new Replies();
        // Without a connection the config returns null and calls onFailure before returning, so a
        // poll without a timeout is enough.
        assertNull(AppConfig.instance().sendRequest(new MessageType("Q"), handler));
        assertEquals("failed: not connected", handler.got.poll());
    }
}
