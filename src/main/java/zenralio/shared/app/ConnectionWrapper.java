/*
 * Opens the trading connection's socket itself and adds certificate handling on top of
 * ConnectionBase. registerFactory installs a constructor so that ConnectionBase builds this type.
 * connect then creates the socket through AppSocketFactory and reports start and socket-end to
 * LoginTelemetryManager when telemetry is on. It also tunes the buffer and delay options and hands
 * the socket to the base via setSocket. getPeerCertificate reads the socket stored by connect and
 * returns null until an SSL socket is set. A hostname mismatch seen while reading is offered to
 * CertificateStore, which decides whether the connection ends quietly or the error propagates.
 */
package zenralio.shared.app;

import android.content.Context;
import android.os.PowerManager;

import com.connection.connect.BaseConnectLogic;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionParams;

import control.LoginTelemetryManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import zenralio.shared.persistent.PersistentSettings;

import app.android.ServiceLocator;

import pa.ConnectionBase;

import utils.Logger;

/**
 * Connection that opens its own socket, reports the connect attempt to LoginTelemetryManager
 * (including power save mode) and passes hostname verification failures to CertificateStore.
 */
public class ConnectionWrapper extends ConnectionBase {

    public boolean retryOnSslError = true;

    public ConnectionWrapper(ConnectionParams params) {
        super(params);
    }

    public static void registerFactory() {
        // Registers a factory lambda with ConnectionBase that builds a ConnectionWrapper from each
        // ConnectionParams it is given.
        ConnectionBase.register(params -> new ConnectionWrapper(params));
    }

    /**
     * On a hostname verification failure the certificate is passed to CertificateStore; if it handles it,
     * the connection is finished. Otherwise the exception is rethrown.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return super.getInputStream();
        } catch (IOException e) {
            // Only an SSLException that carries a cause is examined; any other IOException, or one
            // without a cause, falls through to the rethrow below.
            if (e instanceof SSLException && e.getCause() != null) {
                Throwable cause = e.getCause();
                Logger.error("got SSLException, cause=" + cause.getClass() + "  " + cause.getMessage(), cause);
                if (cause instanceof HostnameVerifier.HostnameVerificationException) {
                    X509Certificate badCert = ((HostnameVerifier.HostnameVerificationException) cause).getCertificate();
                    // checkCertificate gets the connection host, the rejected certificate and the
                    // verifier's message. A true result ends the connection through
                    // FinishConnectionException, which keeps the original exception as its cause;
                    // false lets the original SSLException propagate.
                    if (CertificateStore.checkCertificate(getParams().getHost(), badCert, cause.getMessage())) {
                        throw new Connection.FinishConnectionException(e);
                    }
                }
            }

            throw e;
        }
    }

    /**
     * Opens the socket via AppSocketFactory, notifies LoginTelemetryManager, sets socket options
     * (TCP_NODELAY, receive buffer size) and applies the socket to the base connection.
     */
    @Override
    public void connect() throws IOException {

        // Declared outside the try so the catch block can close a socket that was created but
        // failed later, during connect or while options were being set.
        Socket socket = null;

        try {
            ConnectionParams params = getParams();

            if (Logger.isDebugEnabled()) {
                Logger.debug("AConnectionWrapper: opening socket for " + params);
            }

            socket = AppSocketFactory.createSocket(params);

            // The socket address uses the port that BaseConnectLogic computes from the params.
            int port = BaseConnectLogic.getPort(params);

            InetSocketAddress address = new InetSocketAddress(params.getHost(), port);

            if (isTelemetryEnabled()) {
                // Defaults to false, so a null PowerManager or a failed query still lets telemetry
                // start and reports normal power mode.
                boolean lowBatteryMode = false;
                try {
                    PowerManager powerManager = (PowerManager) ServiceLocator.getPlatform()
                            .getApplication().getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null && powerManager.isPowerSaveMode()) {
                        lowBatteryMode = true;
                    }
                } catch (Throwable e) {
                    Logger.error("Failed to get isPowerSaveMode", e);
                }
                LoginTelemetryManager.getInstance2().startLogin(params.getHost(), params.getPort(),
                    BaseConnectLogic.getSettings().getReadTimeout(), AppContext.getInstance().getCurrentState(),
                    PersistentSettings.settings.hasSession() ? PersistentSettings.settings.getSession() : null,
                    lowBatteryMode);
            }

            // Blocks for at most the connect timeout from the BaseConnectLogic settings, cast to
            // int for Socket.connect; a timeout or refusal throws into the catch below.
            socket.connect(address, (int) BaseConnectLogic.getSettings().getConnectTimeout());

            // postSocketEnd runs only after connect returns, so a failed connect reports a start
            // without this end event.
            if (isTelemetryEnabled()) {
                LoginTelemetryManager.getInstance2().postSocketEnd();
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("AConnectionWrapper: socket opened: " + socket);
            }

            boolean tcpNodelay = socket.getTcpNoDelay();

            // Only a smaller buffer is raised: a 32768-byte size becomes 65535, while 131072 is
            // left unchanged.
            if (socket.getReceiveBufferSize() < 65535) {
                socket.setReceiveBufferSize(65535);
            }

            // Enabling TCP_NODELAY turns off Nagle's algorithm, so small protocol messages go out
            // without waiting to be batched; the check skips a redundant call.
            if (!tcpNodelay) {
                socket.setTcpNoDelay(true);
            }

            // The socket reaches the base only after connect and option setup have all succeeded;
            // on any earlier failure it is closed instead.
            setSocket(socket);
        } catch (IOException e) {
            if (socket != null) {
                socket.close();
            }
            throw e;
        }
    }

    /**
     * Returns the peer's X509 certificate if available, or null.
     */
    public X509Certificate getPeerCertificate() {

        Socket socket = getSocket();

        // A plain socket, or no socket at all, fails this check and the method returns null.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // SSLSocket.getSession runs the handshake if it has not happened yet, so this call can
            // block on the network.
            SSLSession session = sslSocket.getSession();
            try {
                Certificate[] certs = session.getPeerCertificates();

                if (certs != null && certs.length > 0) {

                    // The first entry of the peer chain is the peer's own certificate; later
                    // entries are its issuers.
                    Certificate cert = certs[0];

                    if (cert instanceof X509Certificate) {
                        return (X509Certificate) cert;
                    }
                } else {
                    Logger.warn("ERROR: no peer's Certificates");
                }
            } catch (SSLPeerUnverifiedException e) {
                // An unverified peer is logged, and the method then falls through to return null.
                Logger.error("ERROR: the peer's identity has not been verified: " + e, e);
            }
        }

        return null;
    }
}
