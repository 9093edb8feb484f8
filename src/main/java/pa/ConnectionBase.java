package pa;

import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectMessage;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionListener;
import com.connection.connect.ConnectionParams;
import com.connection.connect.RawResponse;
import com.connection.connect.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Function;

import utils.Logger;

/**
 * Socket connection to the trading server. connect() opens the socket, start() runs a reader
 * thread that hands every frame to the listener, send() writes one framed message.
 * Subclasses may open the socket themselves and hand it over with setSocket.
 */
public class ConnectionBase implements Connection {

    public static volatile Function<ConnectionParams, ConnectionBase> factory;

    public final ConnectionParams params;
    public volatile Socket socket;
    public volatile ConnectionListener listener;
    public volatile boolean closed;
    public Thread reader;

    public ConnectionBase(ConnectionParams params) {
        this.params = params;
    }

    /** Installs the factory that create() uses. */
    public static void register(Function<ConnectionParams, ConnectionBase> f) {
        factory = f;
    }

    /** A connection for the params, built by the registered factory when there is one. */
    public static ConnectionBase create(ConnectionParams params) {
        Function<ConnectionParams, ConnectionBase> f = factory;
        return f != null ? f.apply(params) : new ConnectionBase(params);
    }

    @Override
    public ConnectionParams getParams() {
        return params;
    }

    public Socket getSocket() {
        return socket;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /** Telemetry is reported where the app has made its session bridge (TwsApp), whose login telemetry sends it. */
    public boolean isTelemetryEnabled() {
        return utils.AppSessionFacade.delegate != null;
    }

    @Override
    public void connect() throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(params.getHost(), BaseConnectLogic.getPort(params)),
                    (int) BaseConnectLogic.getSettings().getConnectTimeout());
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        setSocket(s);
    }

    /** The stream of the socket; a TLS socket first completes its handshake (certificate checks). */
    public InputStream getInputStream() throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        if (s instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) s).startHandshake();
        }
        return s.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        return s.getOutputStream();
    }

    /** Starts the reader thread; every frame read goes to the listener until the socket ends. */
    public void start() throws IOException {
        final InputStream in = getInputStream();
        reader = new Thread(() -> {
            try {
                byte[] frame;
                while (!closed && (frame = WireFormat.readFrame(in)) != null) {
                    ConnectionListener l = listener;
                    if (l != null) {
                        l.onMessage(new RawResponse(frame));
                    }
                }
            } catch (IOException e) {
                if (!closed) {
                    Logger.warn("ConnectionBase: read failed: " + e);
                    ConnectionListener l = listener;
                    if (l != null) {
                        l.onConnectionError(e.getMessage());
                    }
                }
            } finally {
                boolean wasOpen = !closed;
                close();
                ConnectionListener l = listener;
                if (wasOpen && l != null) {
                    l.onConnectionClosed();
                }
            }
        }, "connection-reader " + params.getHost());
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void send(ConnectMessage message) throws IOException {
        sendBody(message.encode());
    }

    public void sendBody(String body) throws IOException {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ConnectionBase: send type " + WireFormat.type(body));
        }
        WireFormat.writeFrame(getOutputStream(), body);
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        return !closed && s != null && s.isConnected() && !s.isClosed();
    }

    @Override
    public void close() {
        closed = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    @Override
    public String toString() {
        return "ConnectionBase[" + params + "]";
    }
}
