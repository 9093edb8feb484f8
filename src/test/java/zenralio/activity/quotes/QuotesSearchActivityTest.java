package zenralio.activity.quotes;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import zenralio.activity.login.LoginTestSupport;

/**
 * J29 (no opener in the first commit but its subclass QuotesFromScannerActivity): the search results
 * screen shows the contracts it is started with as quote rows with prices; its navigation button
 * works as back.
 */
@RunWith(RobolectricTestRunner.class)
public class QuotesSearchActivityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theGivenContractsShowAsQuoteRows() throws Exception {
        LoginTestSupport.startServer();
        LoginTestSupport.logInAsDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesSearchActivity.class)
                .putExtra("zenralio.quotes.pageName", "Found")
                .putExtra("zenralio.quotes.contracts", new Parcelable[] {
                        new ContractSelectedParcelable(new ContractDetailsBuilder(new ConidEx("265598@NASDAQ"))),
                        new ContractSelectedParcelable(new ContractDetailsBuilder(new ConidEx("76792991@NASDAQ")))});
        QuotesSearchActivity screen = Robolectric.buildActivity(QuotesSearchActivity.class, intent).setup().get();

        String[] shown = new String[1];
        boolean listed = LoginTestSupport.waitFor(() -> {
            shown[0] = QuotesFragmentTest.texts(screen.findViewById(android.R.id.content), new StringBuilder()).toString();
            return shown[0].contains("AAPL|192.35|") && shown[0].contains("TSLA|248.5|");
        });
        assertTrue(shown[0], listed);

        screen.onNavMenuClick(null);
        assertTrue(screen.isFinishing());
    }
}
