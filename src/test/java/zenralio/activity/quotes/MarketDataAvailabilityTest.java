package zenralio.activity.quotes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.SessionManager;
import datasource.DataAvailabilityInfo;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentStore;

/**
 * J25: the watchlist page asks whether to take delayed data for the rows it names (as its row
 * listener does for a delayed row with nothing stored); the answer is stored per contract and
 * market, so the row is not asked about again.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDataAvailabilityTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void theAnswerToTheDelayedDataQuestionIsStored() throws Exception {
        LoginTestSupport.startServer();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));
        final Intent mainIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, mainIntent).setup().get();
        assertTrue(LoginTestSupport.waitFor(() -> main.fragment() instanceof BaseQuotesFragment));
        final BaseQuotesFragment<?> quotes = (BaseQuotesFragment<?>) main.fragment();
        assertNull(PersistentStore.getInstance().getDataAvailability("265598", "NASDAQ"));

        quotes.showDataAvailabilityDialog("AAPL", new DataAvailabilityInfo("NASDAQ", "265598"));
        quotes.showDataAvailabilityDialog("MSFT", new DataAvailabilityInfo("NASDAQ", "272093"));
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // one question names both rows
        assertTrue(String.valueOf(quotes.getMdDialogMessage()).contains("AAPL"));
        assertTrue(String.valueOf(quotes.getMdDialogMessage()).contains("MSFT"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PersistentStore.getInstance().getDataAvailability("265598", "NASDAQ").isAllowed());
        assertTrue(PersistentStore.getInstance().getDataAvailability("272093", "NASDAQ").isAllowed());

        // a later "no" is stored as refused
        quotes.showDataAvailabilityDialog("TSLA", new DataAvailabilityInfo("NASDAQ", "76792991"));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PersistentStore.getInstance().getDataAvailability("76792991", "NASDAQ").isAllowed());
    }
}
