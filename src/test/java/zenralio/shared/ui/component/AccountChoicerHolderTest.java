/*
 * Builds an AccountChoicerHolder from the accountChoicerPanel layout against the global AppConfig
 * singleton, with either two accounts or one. With two accounts, onResume fills the chooser, a
 * selection writes the current account to AppConfig, and a change in AppConfig moves the selection
 * back. With a single account there is no chooser and the account id is shown as text. tearDown
 * empties the account list and clears the current account because AppConfig outlives each test.
 */
package zenralio.shared.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import account.Account;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import control.AppConfig;

/**
 * The account chooser panel offers the session's accounts and picking one makes it the
 * current account; with a single account the panel shows the account as text instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountChoicerHolderTest {
    private final Account m_main = new Account("U100", "Main", 0);
    private final Account m_second = new Account("U200", "Second", 0);

    @After
    public void tearDown() {
        AppConfig.getInstance().setAccounts(Collections.<Account>emptyList());
        AppConfig.getInstance().setCurrentAccount(null);
    }

    @Test
    public void chooserListsAccountsAndPickingOneMakesItCurrent() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AppConfig config = AppConfig.getInstance();
        config.setAccounts(Arrays.asList(m_main, m_second));
        config.setCurrentAccount(m_main);

        final AccountChoicerHolder holder = AccountChoicerHolder.createWithFlag(activity, LayoutIds.accountChoicerPanel,
                false, true, null, false);
        final AccountChoicerView choicer = holder.getChoicer();
        assertNotNull(choicer);
        // When there is a chooser, the account text view is still in the layout but is GONE.
        assertEquals(View.GONE, holder.getRoot().findViewById(ViewIds.accountText).getVisibility());

        // The chooser stays empty until onResume fills it from AppConfig; position 0 is m_main,
        // the current account.
        holder.onResume();
        assertEquals(2, choicer.getCount());
        assertEquals(0, choicer.getSelectedItemPosition());

        // Calls the selection listener directly, as a user pick at position 1 would; AppConfig's
        // current account then becomes m_second.
        choicer.getOnItemSelectedListener().onItemSelected(choicer, null, 1, 1);
        assertEquals(m_second, config.getCurrentAccount());

        // the app's account change moves the chooser too
        config.setCurrentAccount(m_main);
        assertEquals(0, choicer.getSelectedItemPosition());
        // onPause balances the onResume above before the test ends.
        holder.onPause();
    }

    @Test
    public void singleAccountShowsAccountAsText() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.getInstance().setAccounts(Collections.singletonList(m_main));
        AppConfig.getInstance().setCurrentAccount(m_main);

        final AccountChoicerHolder holder = AccountChoicerHolder.createWithFlag(activity, LayoutIds.accountChoicerPanel,
                false, false, null, false);
        // With one account getChoicer returns null, so callers must check for null before using
        // it.
        assertNull(holder.getChoicer());
        final FormattedTextView text = holder.getRoot().findViewById(ViewIds.accountText);
        // The text shows the account id U100, not the name Main.
        assertEquals("U100", text.getText().toString());
    }
}
