/*
 * Builds "M" replies from tag and value pairs and passes them to a MarketDataCommand with a
 * recording handler, then checks where the data landed. With mode 1, a market-data reply is parsed
 * into a quote whose fields can be read back. A reply holding only MESSAGE goes to send as text.
 * With mode 3, processQuotes still receives a request, but without the parsed LAST value.
 */
package marketdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.brarovia.FieldTags;

import messages.ApiError;
import messages.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A market-data reply is parsed into quotes; a text reply goes to the handler as text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MarketDataCommandTest {

    private static final class Handler implements MarketDataHandler {
        final List<String> texts = new ArrayList<>();
        final List<QuoteRequest> quotes = new ArrayList<>();
        /**
         * Returned by getMode, which the command reads to decide how to treat market data.
         */
        final int mode;

        Handler(int mode) {
            this.mode = mode;
        }

        @Override public void send(String message) { texts.add(message); }
        @Override public int getMode() { return mode; }
        @Override public void processQuotes(QuoteRequest request) { quotes.add(request); }
    }

    /**
     * Arguments alternate key and value, and keys are parsed as ints. An odd count makes fields[i
     * + 1] throw. For example, reply("5", "x") puts "x" under tag 5.
     */
    private static ApiError reply(String... fields) {
        MessageType m = new MessageType("M");
        for (int i = 0; i < fields.length; i += 2) {
            m.put(Integer.parseInt(fields[i]), fields[i + 1]);
        }
        return new ApiError(m.encode());
    }

    @Test
    public void marketDataIsParsedIntoQuotes() {
        Handler handler = new Handler(1);
        // MARKET_DATA set to "1" alongside the symbol and last price.
        new MarketDataCommand(handler).process(reply(
                FieldTags.MARKET_DATA.getKey(), "1", FieldTags.SYMBOL.getKey(), "AAPL", FieldTags.LAST.getKey(), "192.35"));

        assertEquals(1, handler.quotes.size());
        assertEquals("AAPL", FieldTags.SYMBOL.getString(handler.quotes.get(0)));
        assertEquals("192.35", FieldTags.LAST.getString(handler.quotes.get(0)));
    }

    @Test
    public void textAndUnparsedModesAreHandledApart() {
        Handler text = new Handler(1);
        // Only the MESSAGE field is present; its text is what send receives.
        new MarketDataCommand(text).process(reply(FieldTags.MESSAGE.getKey(), "market closed"));
        assertEquals("market closed", text.texts.get(0));

        Handler other = new Handler(3);
        new MarketDataCommand(other).process(reply(FieldTags.MARKET_DATA.getKey(), "1", FieldTags.LAST.getKey(), "1"));
        // get(0) requires that processQuotes was called; the null shows LAST was not filled in for
        // mode 3.
        assertNull("mode 3 passes an empty request", FieldTags.LAST.getString(other.quotes.get(0)));
    }
}
