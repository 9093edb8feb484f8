package zalbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import account.Account;
import app.brarovia.FieldTags;
import control.AppConfig;
import orders.StandInOrders;
import portfolio.Partition;
import portfolio.PartitionAllocationDataAdapter;
import portfolio.PortfolioPosition;
import zenralio.activity.portfolio.PortfolioTotalsManager;

/**
 * The rules the portfolio rests on: P&L and totals come from the positions and prices, the sort
 * order of the list is the one asked for, and the totals reach the listeners of the totals manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PortfolioSubscriptionTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        // what TwsApp installs at start, for tests that run with a plain Application
        // (the portfolio reports its screen to the login telemetry of the session)
        if (utils.AppSessionFacade.delegate == null || utils.AppSessionFacade.getConfig() == null) {
            utils.AppSessionFacade.setLoginBridge(new app.bridge.SsoLoginBridge());
        }
        // a screen of a test before may have left its totals listener (and the totals as started)
        PortfolioTotalsManager.INSTANCE.cleanup(true);
        standIn = new StandInOrders();
        AppConfig.instance().setCurrentAccount(new Account("DU1234567"));
    }

    @After
    public void tearDown() {
        PortfolioTotalsManager.INSTANCE.cleanup(true);
        standIn.stop();
    }

    @Test
    public void positionsComeSortedWithTheirPnlAndResortByPnl() throws Exception {
        BlockingQueue<PortfolioPosition[]> lists = new ArrayBlockingQueue<>(4);
        ZalbeVio portfolio = AppConfig.instance().portfolio(ZalbeVioType.PORTFOLIO);
        portfolio.addListener(new PortfolioListenerAdapter() {
            @Override
            public void onPortfolio(ZalbeVio source, PortfolioPosition[] positions, int viewportStart, boolean isTeamFolder) {
                lists.add(positions);
            }
        });
        portfolio.initialize(null, -1, -1, null, BaseLogic.INSTRUMENT, false, false, -1, -1, null, null, null, null, null, null);

        PortfolioPosition[] byInstrument = lists.poll(5, TimeUnit.SECONDS);
        assertNotNull(byInstrument);
        // SPY 100 @ 512.70 (avg 480, close 509.90), TSLA -10 @ 248.50 (avg 260, close 251)
        assertEquals("SPY", byInstrument[0].getSymbol());
        assertEquals("3270.00", byInstrument[0].getUnrealizedPnl());
        assertEquals("280.00", byInstrument[0].getDailyPnl());
        assertEquals("TSLA", byInstrument[1].getSymbol());
        assertEquals("-2485.00", byInstrument[1].getMarketValue());
        assertEquals("115.00", byInstrument[1].getUnrealizedPnl());

        portfolio.sortPortfolio(BaseLogic.UNREALIZED_PL, false, false);
        PortfolioPosition[] byPnl = lists.poll(5, TimeUnit.SECONDS);
        assertNotNull(byPnl);
        assertEquals("TSLA", byPnl[0].getSymbol());
        assertEquals("SPY", byPnl[1].getSymbol());
    }

    @Test
    public void aRowKeepsItsIndexBesideTheDaysHighPrice() {
        PortfolioPosition row = new PortfolioPosition();
        row.addField(FieldTags.positionIndex.of("1"));
        row.addField(FieldTags.HIGH.of("514.20"));
        assertEquals("1", row.getIndexText());
    }

    @Test
    public void totalsReachTheTotalsListeners() throws Exception {
        BlockingQueue<Partition> got = new ArrayBlockingQueue<>(2);
        PortfolioTotalsManager.addListener(got::add, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS);

        Partition totals = got.poll(5, TimeUnit.SECONDS);
        assertNotNull(totals);
        assertTrue(totals.isAccount());
        // 100 x 512.70 - 10 x 248.50; P&L 3270 + 115 over the cost 100 x 480 - 10 x 260
        assertEquals("48785.00", totals.getDetails().marketValue());
        assertEquals("3385.00", totals.getDetails().unrealizedPnl());
        assertEquals("305.00", totals.getDetails().dailyPnl());
        assertEquals("7.46", totals.getDetails().pnlPercent());
        assertEquals(totals, PortfolioTotalsManager.getLastPartition());
    }
}
