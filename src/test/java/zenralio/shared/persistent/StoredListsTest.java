/*
 * Round-trips two persistent lists through encode and decode into fresh instances. The first holds
 * SSL status entries keyed by account, and the second holds data-availability items found by
 * security type and exchange.
 */
package zenralio.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenralio.shared.app.SslSupport;

/** The SSL status and data-availability stores read back what they wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StoredListsTest {

    @Test
    public void sslStatusReadsBackPerAccountWithTheLatestWinning() {
        SslStatusStore store = new SslStatusStore();
        store.updateSslStatus(1000L, "U123", SslSupport.State.REQUIRED);
        store.updateSslStatus(2000L, "U456", SslSupport.State.DISABLED);
        // A second entry for "U123", which is both the later call and the larger timestamp. After
        // decoding it has replaced the first entry.
        store.updateSslStatus(3000L, "U123", SslSupport.State.OPTIONAL);

        SslStatusStore reread = new SslStatusStore();
        reread.decode(store.encode());
        assertEquals(SslSupport.State.OPTIONAL, reread.findByKey("U123").getState());
        assertEquals(3000L, reread.findByKey("U123").getTimestamp());
        assertEquals(SslSupport.State.DISABLED, reread.findByKey("U456").getState());
        // An account that was never stored gives null, not a default state.
        assertNull(reread.findByKey("U789"));
    }

    @Test
    public void dataAvailabilityReadsBack() {
        DataAvailabilityList list = new DataAvailabilityList();
        list.add(new DataAvailabilityItem("STK", "NYSE", true));
        // The exchange contains "=" and a newline, so the encoding must carry both characters
        // unchanged for find to match the item.
        list.add(new DataAvailabilityItem("OPT", "CBOE=\nX", false));

        DataAvailabilityList reread = new DataAvailabilityList();
        reread.decode(list.encode());
        assertEquals(2, reread.getItems().size());
        assertTrue(reread.find("STK", "NYSE").isAllowed());
        assertFalse(reread.find("OPT", "CBOE=\nX").isAllowed());
    }
}
