/*
 * STAND-IN: this is not the real trading server. It is a small TCP server on 127.0.0.1 that
 * speaks the app's own wire protocol (com.connection.connect.WireFormat framing, login fields in
 * login.LoginTags) and answers from the made-up data in stubs/data/trading-server.json. The tests
 * and the local start command run it in-process on a free port and point the app at it with the
 * system properties tws.server.host / tws.server.port; with tws.server.ssl=true it speaks TLS with a
 * self-signed certificate that it makes at start.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Accepts clients and hands each message to the handler registered for its type. Only "A" (login)
 * and "N" (new password for a reset link) are answered before a client has logged in. Other parts add their request handlers with register.
 */
public class TradingServer {

    public static final String HOST_PROPERTY = "tws.server.host";
    public static final String PORT_PROPERTY = "tws.server.port";
    /** Setting (system property, as the app reads it) that makes the server speak TLS. */
    public static final String SSL_PROPERTY = "tws.server.ssl";

    public static volatile TradingServer running;

    public final ServerData data;
    public final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public final Set<ClientSession> clients = ConcurrentHashMap.newKeySet();
    /** Single-sign-on tokens handed out, with their user. */
    public final Map<String, String> ssoTokens = new ConcurrentHashMap<>();
    /** The login telemetry reports the app sent: user, what the report is about, the report. */
    public final java.util.List<String> telemetry = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile ServerSocket serverSocket;
    /** TLS with a self-signed certificate made at start (setting tws.server.ssl=true). */
    public volatile boolean tls;
    /** The server's clock; tests may replace it to let tokens expire. */
    public volatile LongSupplier clock = System::currentTimeMillis;

    public TradingServer(ServerData data) {
        this.data = data;
        register("A", new LoginHandler());
        register("S", new SsoHandler());
        register("N", new NewPasswordHandler());
        register(zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.MESSAGE_TYPE, new QuotesHandler());
        OrdersHandler.register(this);
        MarketDataHandler.register(this);
        ContractsHandler.register(this);
        SearchHandler.register(this);
        PortfolioHandler.register(this);
        CloseAllHandler.register(this);
        CountersHandler.register(this);
        CurrencyBalancesHandler.register(this);
        RecurringInvestmentsHandler.register(this);
        OrdersTradesFeedHandler.register(this);
        ChartHistoryHandler.register(this);
        OrderStatusHandler.register(this);
        ContractListHandler.register(this);
        register(control.AppConfig.TYPE_SWAP_HOLDINGS, new SwapHoldingsHandler());
        register(control.AppConfig.TYPE_SCANNER, new ScannerHandler());
        ScannerInstrumentsHandler.register(this);
        register(m4.IndustryDataRequest.TYPE, new ExploreTopHandler());
        register(ImpactSearchHandler.TYPE, new ImpactSearchHandler());
        register(spreaddata.SpreadService.TYPE_FUTURE_SPREADS, new FutureSpreadsHandler());
        register(zenralio.shared.activity.alrafen.AlraFenController.TYPE_MARKET_DEPTH, new MarketDepthHandler());
        DefaultAccountHandler.register(this);
        register(control.AppConfig.TYPE_DIVIDENDS, new DividendsHandler());
        register(control.AppConfig.TYPE_CHANGE_DEVICE, new ChangeDeviceHandler());
        register(propertyservice.StructuredPropertyService.MESSAGE_TYPE, new AnnotationHandler());
        register(melneno.WebAppDescriptorsRequest.TYPE, new DescriptorFilesHandler());
        register(zenralio.activity.mta.MtaSubscription.TYPE_ALERTS, new AlertsHandler());
        // the debug console's ping ("PING"): answered at once with its request id
        register(ping.PingSubscription.TYPE_PING, (client, m) -> client.send(new ServerMessage(m.type)
                .put(OrdersHandler.REQUEST_ID, m.get(OrdersHandler.REQUEST_ID))));
        register(utils.FeaturesHelper.TYPE, new AbFeaturesHandler());
        // the app's login telemetry ("T", zenralio.shared.control.LoginTelemetryManagerImpl): kept with its user, not answered
        register(zenralio.shared.control.LoginTelemetryManagerImpl.TELEMETRY_MESSAGE, (client, m) -> telemetry.add(client.username + " "
                + m.get(String.valueOf(zenralio.shared.control.LoginTelemetryManagerImpl.INFO_FIELD)) + " "
                + m.get(String.valueOf(zenralio.shared.control.LoginTelemetryManagerImpl.TELEMETRY_FIELD))));
    }

    /**
     * Starts a server with the default data file on a free port of 127.0.0.1 and points the app at
     * it (system properties). Returns the running server.
     */
    public static synchronized TradingServer startDefault() throws IOException {
        boolean tls = Boolean.getBoolean(SSL_PROPERTY);
        if (running != null && running.serverSocket != null && !running.serverSocket.isClosed()) {
            if (running.tls == tls) {
                return running;
            }
            running.stop();
        }
        TradingServer server = new TradingServer(ServerData.load());
        server.tls = tls;
        server.start(0);
        System.setProperty(HOST_PROPERTY, "127.0.0.1");
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getPort()));
        running = server;
        return server;
    }

    public void register(String type, Handler handler) {
        handlers.put(type, handler);
    }

    public long now() {
        return clock.getAsLong();
    }

    public void start(int port) throws IOException {
        ServerSocket ss = tls ? selfSignedTls().getServerSocketFactory().createServerSocket() : new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    ClientSession client = new ClientSession(this, s);
                    clients.add(client);
                    Thread t = new Thread(client, "stub-server-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // socket closed by stop()
                }
            }
        }, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A TLS context whose certificate (CN=localhost, self-signed) the JDK's keytool makes now. */
    static SSLContext selfSignedTls() throws IOException {
        File store = File.createTempFile("stand-in-server", ".p12");
        try {
            store.delete();
            String pass = "stand-in";
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=localhost, O=Stand-in trading server", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("no TLS for the stand-in server: " + e, e);
        } finally {
            store.delete();
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void dispatch(ClientSession client, ServerMessage message) throws IOException {
        Handler handler = handlers.get(message.type);
        // "Change device" ("DC") is also taken from a login that waits for its second factor
        boolean inSecondFactor = client.pendingSecondFactorUser != null && control.AppConfig.TYPE_CHANGE_DEVICE.equals(message.type);
        if (!client.isLoggedIn() && !"A".equals(message.type) && !"N".equals(message.type) && !inSecondFactor) {
            client.send(new ServerMessage("E").put("text", "not logged in").put("type", message.type));
            return;
        }
        if (handler == null) {
            client.send(new ServerMessage("E").put("text", "unknown message type").put("type", message.type));
            return;
        }
        handler.handle(client, message);
    }

    /** Drops every client connection (the app sees a disconnect), keeping the server up. */
    public void dropClients() {
        for (ClientSession c : clients) {
            c.close();
        }
    }

    public void stop() {
        dropClients();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        if (running == this) {
            running = null;
        }
    }
}
