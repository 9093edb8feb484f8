/*
 * Checks that the launchpad's Option chain tool, with no chain state stored, opens a screen that
 * shows the no-contract message. Login and the launchpad intent come from the impact options
 * wizard test's helpers. The stored chain state is dropped both before and after the test, since
 * the chain keeps it in the shared subscription store.
 */
package zenralio.activity.combo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import zenralio.app.R;
import zenralio.impact.options.wizard.ImpactOptionsWizardWebAppActivityTest;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.combo.ComboState;

/**
 * The trade launchpad's "Option chain" tool opens the option chain screen; before any
 * underlying was chosen it asks the user to choose a contract.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionChainLaunchpadTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
    }

    @Test
    public void theLaunchpadToolOpensTheChainScreen() throws Exception {
        // Dropping the state first leaves no underlying from an earlier test, which is the case
        // that makes the message appear.
        BaseSubscription.dropFromStore(ComboState.OPTION_CHAIN_KEY);
        ImpactOptionsWizardWebAppActivityTest.login();
        final Intent intent = ImpactOptionsWizardWebAppActivityTest.launchpadToolIntent("Option chain");
        assertEquals(OptionChainActivity.class.getName(), intent.getComponent().getClassName());

        final OptionChainActivity chain = Robolectric.buildActivity(OptionChainActivity.class, intent).setup().get();
        final TextView message = chain.findViewById(R.id.option_chain_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The shown text is compared with the string resource read through the activity, so it
        // holds whatever the resource's text is.
        assertEquals(chain.getString(R.string.option_chain_no_contract), message.getText().toString());
    }
}
