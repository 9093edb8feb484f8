package zenralio.impact.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import account.Account;

import app.android.ServiceLocator;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;

import control.AppConfig;
import control.FeatureFlags;

import orders.StandInOrders;


import zenralio.app.R;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.component.TwsSlider;

import contract.ContractDetailsBuilder;

/**
 * The impact ticket (J51) as the app opens it (the router's order ticket while impact is on): it
 * asks the stand-in server for the contract's order rules and, with no cost report in them, offers
 * to slide the order to transmit.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactOrderEditActivityTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        if (PersistentSettings.instance == null) {
            PersistentSettings.init(RuntimeEnvironment.getApplication());
        }
        if (utils.AppSessionFacade.delegate == null || utils.AppSessionFacade.getConfig() == null) {
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
        FeatureFlags.reset();
        FeatureFlags.set("isImpactEnabled", true);
        standIn = new StandInOrders();
        standIn.addContract(700001, "IMPX", "STK", "SMART", "USD", "IMPACT STAND-IN CO");
        standIn.addPrice(700001, 20.05, 20.0, 20.1, 19.5);
        AppConfig.instance().setCurrentAccount(new Account("U1234567"));
    }

    @After
    public void tearDown() {
        standIn.stop();
        FeatureFlags.reset();
    }

    @Test
    public void theRouterOpensTheTicketWhichTakesTheServersRulesAndOffersToSlideToBuy() throws Exception {
        ContractSelectedParcelable contract = new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("700001", "SMART")).symbol("IMPX").secType("STK").build());
        Intent intent = BaseOrderEditFragment.getStartIntent(RuntimeEnvironment.getApplication(), null, null, contract, 'B', null, null, null);
        assertEquals(ImpactOrderEditActivity.class.getName(), intent.getComponent().getClassName());

        ImpactOrderEditActivity activity = Robolectric.buildActivity(ImpactOrderEditActivity.class, intent).setup().get();
        ImpactOrderEntryDataHolder holder = activity.fragment().dataHolder();
        for (int i = 0; i < 250 && !holder.hasOrderRules(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // the stand-in's rules for the contract reached the ticket
        assertTrue(holder.hasOrderRules());
        assertEquals("LMT;MKT;STP;STP LMT", holder.getOrderRules().getOrderTypes());
        // they carry no cost report: the order is slid to transmit, no preview first
        assertFalse(holder.isPreviewMode());
        TwsSlider slider = activity.findViewById(R.id.SliderTransmit);
        assertEquals(activity.getString(R.string.SLIDE_TO_BUY), slider.getContentDescription().toString());
        // a new ticket takes the rules' first type; with no account or quantity it makes no order
        assertEquals(orders.OrderTypeToken.LIMIT, holder.getOrder().getToken());
        assertEquals("You must specify account\nInvalid quantity", holder.buildValidationErrors().toString());
        assertTrue(standIn.orders().ordersOf("demo").isEmpty());
    }
}
