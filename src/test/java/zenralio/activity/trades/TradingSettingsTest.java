/*
 * Opens the trading settings screen from a details screen through openSpecificTickerPreset, then
 * rebuilds it from the captured intent. The test polls until the fragment's WebView has loaded the
 * stub host's settings page. It then calls the subscription's ready and message callbacks directly
 * and checks the JavaScript sent to the page and the decision maker stored in
 * DecisionMakerHolder's shared instance.
 */
package zenralio.activity.trades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import orders.DecisionMakerHolder;
import stubs.server.WebAppPages;
import zenralio.app.R;

/**
 * The trading settings page opened for a contract's presets loads the settings page of the
 * web-app host and, once the page is ready, sends it the presets request for that contract; a
 * decision-maker answer of the page is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingSettingsTest {

    @Test
    public void presetsPageGetsTheContractsPresetsRequest() throws Exception {
        // The stub web-app server; its baseUrl must prefix the url the fragment loads.
        WebAppPages pages = WebAppPages.startDefault();
        // An empty intent is enough, since the host only starts the settings screen.
        TradeDetailsActivity host = Robolectric.buildActivity(TradeDetailsActivity.class, new Intent()).setup().get();
        TradingSettingsActivity.openSpecificTickerPreset(host, "265598@NASDAQ", true, 0, "Presets");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TradingSettingsActivity.class.getName(), started.getComponent().getClassName());

        TradingSettingsActivity screen = Robolectric.buildActivity(TradingSettingsActivity.class, started).setup().get();
        TradingSettingsFragment fragment = (TradingSettingsFragment) screen.fragment();
        String url = null;
        // Up to 1500 rounds of 20 ms, about 30 s, idling the main looper each round; webView() is
        // null until the fragment has created it.
        for (int i = 0; i < 1500 && url == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            url = fragment.webView() == null ? null : shadowOf(fragment.webView()).getLastLoadedUrl();
        }
        assertEquals(pages.baseUrl() + "/webapp/settings.html", url);
        assertEquals("Presets", screen.getTitle().toString());

        TradingSettingsSubscription subscription = fragment.getOrCreateSubscription();
        // Calling onWebAppReady sends the presets request, which reaches the WebView as evaluated
        // JavaScript.
        subscription.onWebAppReady();
        String sent = shadowOf(fragment.webView()).getLastEvaluatedJavascript();
        assertNotNull(sent);
        // The sent script is the failure message; it must name presets, the contract id and OPIM.
        assertTrue(sent, sent.contains("presets") && sent.contains("265598@NASDAQ") && sent.contains("OPIM"));

        // The page's response message carries data.new_decision_maker, and the holder is expected
        // to keep that value.
        subscription.onMessageFromWebApp("{\"T\":\"BT\",\"P\":{\"action\":\"response\",\"data\":{\"new_decision_maker\":\"U1234567\"}}}");
        assertEquals("U1234567", DecisionMakerHolder.INSTANCE.getDecisionMaker());
    }
}
