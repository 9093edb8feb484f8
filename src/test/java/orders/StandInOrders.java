package orders;

import com.connection.connect.ConnectionParams;
import com.google.gson.JsonObject;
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
        for (int i = 0; i < 600 && server.clients.isEmpty(); i++) {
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

    /** Adds a contract to the server's data; the caller adds its other fields to the returned object. */
    public JsonObject addContract(long conid, String symbol, String secType, String exchange, String currency, String description) {
        JsonObject contract = new JsonObject();
        contract.addProperty("conid", conid);
        contract.addProperty("symbol", symbol);
        contract.addProperty("secType", secType);
        contract.addProperty("exchange", exchange);
        contract.addProperty("currency", currency);
        contract.addProperty("description", description);
        server.data.root.getAsJsonArray("contracts").add(contract);
        return contract;
    }

    /** Adds the server's prices of a contract. */
    public void addPrice(long conid, double last, double bid, double ask, double close) {
        JsonObject price = new JsonObject();
        price.addProperty("last", last);
        price.addProperty("bid", bid);
        price.addProperty("ask", ask);
        price.addProperty("close", close);
        server.data.root.getAsJsonObject("prices").add(String.valueOf(conid), price);
    }

    public void stop() {
        AppConfig.instance().reset();
        connection.close();
        server.stop();
    }
}
