package orders;

import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;

import control.AppConfig;

import pa.ConnectionBase;

import stubs.server.ClientSession;
import stubs.server.OrdersHandler;
import stubs.server.ServerData;
import stubs.server.TradingServer;

/** For the order tests: the stand-in server, with AppConfig connected to it as a logged-in session. */
public final class StandInOrders {
    public final TradingServer server;
    private final ConnectionBase connection;

    public StandInOrders() throws Exception {
        server = new TradingServer(ServerData.load());
        server.start(0);
        connection = new ConnectionBase(new ConnectionParams("127.0.0.1", server.getPort(), false, ConnectionType.values()[0]));
        connection.connect();
        connection.setListener(AppConfig.instance().attach(connection));
        connection.start();
        for (int i = 0; i < 100 && server.clients.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the session is taken as logged in: logging in is the login part's test
        for (ClientSession c : server.clients) {
            c.username = "demo";
        }
    }

    public OrdersHandler orders() {
        return (OrdersHandler) server.handlers.get(OrdersHandler.TYPE_ORDER);
    }

    public void stop() {
        AppConfig.instance().reset();
        connection.close();
        server.stop();
    }
}
