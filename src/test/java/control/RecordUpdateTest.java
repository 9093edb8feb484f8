/*
 * A loopback server on a daemon thread answers each market-request frame with a full snapshot for
 * the same server id, last 187.25 and bid 187.20, and queues the request's conidex; frames of
 * other types get no answer. The test subscribes a record for "265598@SMART" with a listener that
 * queues each non-null last trade. It then checks that the subscription was sent, that the
 * listener got the last price and that the record holds the bid. tearDown resets the config and
 * closes both ends.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.brarovia.FieldTags;

import com.connection.connect.ConnectionParams;
import com.connection.connect.ConnectionType;
import com.connection.connect.WireFormat;

import messages.MessageType;

import mktdata.MarketRequest;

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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import pa.ConnectionBase;

/** A market-data update from the server reaches the listener subscribed to the record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordUpdateTest {
    private ServerSocket server;
    private ConnectionBase connection;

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

    @Test
    public void updateReachesSubscribedListener() throws Exception {
        final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] frame;
                while ((frame = WireFormat.readFrame(in)) != null) {
                    MessageType request = MessageType.parse(new String(frame, WireFormat.CHARSET));
                    // Only market requests are answered; other messages the app sends pass without
                    // a reply.
                    if (!MarketRequest.MESSAGE_TYPE.equals(request.getType())) {
                        continue;
                    }
                    requests.add(FieldTags.CONIDEX.getString(request));
                    MessageType quote = new MessageType(MarketRequest.MESSAGE_TYPE);
                    // Copying the request's server id is what lets the app match the snapshot to
                    // the record it subscribed.
                    quote.put(FieldTags.SERVER_ID, FieldTags.SERVER_ID.getString(request));
                    // Marks the reply as a full snapshot rather than a partial update.
                    quote.put(FieldTags.FULL_SNAPSHOT, "1");
                    quote.put(FieldTags.LAST, "187.25");
                    quote.put(FieldTags.BID, "187.20");
                    WireFormat.writeFrame(out, quote.encode());
                }
            } catch (Exception ignored) {
                // the test ends the connection
            }
        });
        t.setDaemon(true);
        t.start();
        connection = new ConnectionBase(new ConnectionParams("127.0.0.1", server.getLocalPort(), false, ConnectionType.values()[0]));
        connection.connect();
        connection.setListener(AppConfig.instance().attach(connection));
        connection.start();

        final BlockingQueue<String> lastPrices = new LinkedBlockingQueue<>();
        RecordListener listener = new RecordListener() {
            @Override
            public void onRecordChanged(Record record) {
                String last = record.getLastTrade();
                // The listener can fire before a last trade is known; queuing only non-null values
                // makes the first poll return the first real price.
                if (last != null) {
                    lastPrices.add(last);
                }
            }
        };

        // The record comes back at once, before the server answers; its prices are filled in when
        // the snapshot arrives.
        Record record = AppConfig.instance().subscribeRecord("265598@SMART", listener, MktDataAvailability.REALTIME);

        assertNotNull(record);
        String sent = requests.poll(5, TimeUnit.SECONDS);
        // The loop ends on the wanted conidex, or on null after a five-second wait with nothing
        // sent.
        while (sent != null && !"265598@SMART".equals(sent)) { // records of earlier tests are sent again too
            sent = requests.poll(5, TimeUnit.SECONDS);
        }
        assertEquals("the subscription goes to the server", "265598@SMART", sent);
        assertEquals("187.25", lastPrices.poll(5, TimeUnit.SECONDS));
        // The bid is read only after the last price arrived, since both come in the same snapshot.
        assertEquals("187.20", record.getBid());
    }
}
