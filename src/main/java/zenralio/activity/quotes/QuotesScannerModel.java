/*
 * Connects a scanner page to live scanner results. On creation it registers scannerListener with
 * the page loader, but only if the subscription's current page is a scanner page; otherwise
 * subscription and pageId stay null and nothing is registered. When instruments are reported, the
 * page's scanner response is parsed into a ScannerRequest, the previous scanner subscription is
 * dropped, and a new one is started that reports to quotesListener. Quotes and errors all go
 * through deliverQuotes. It runs once the UI is ready, stores quotes only if the current page is
 * still this model's page, and shows the error messages joined in a dialog.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.os.Bundle;

import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import strings.StringUtils;

import java.util.Collections;
import java.util.List;

import marketdata.ScannerInstrumentsRequest;
import marketdata.ScannerQuotesListener;
import marketdata.ScannerRequest;

import org.json.JSONObject;

import quotemodel.QuotesModel;

import scanner.ScannerPageLoader;

import utils.Logger;

public class QuotesScannerModel {
    /**
     * Holds the last scanner response text processed. An equal response is skipped until
     * resetLastScannerPageId clears it.
     */
    public String lastScannerPageId;
    /**
     * Id returned by subscribeScanner. It is passed to unsubscribeScanner before each new
     * subscription and in stopScanner.
     */
    public String scannerId;
    public final QuotesSubscription subscription;
    public final String pageId;

    public QuotesScannerModel(QuotesSubscription subscription) {
        QuotesModel page = subscription.pageTracker().currentPage();
        if(page.isScannerPage()) {
            this.subscription = subscription;
            this.pageId = subscription.pageTracker().currentPage().getId();
            subscribe();
        } else {
            this.subscription = null;
            this.pageId = null;
            Logger.warning("QuotesScannerModel: incorrect page type="+page.typeDescription());
        }
    }



    public final ScannerInstrumentsRequest.Listener scannerListener = new ScannerInstrumentsRequest.Listener() {

        @Override
        public void onScannerInstruments() {
            QuotesModel currentPage = subscription.pageTracker().currentPage();
            // Acts only if the page is still the one this model was created for. A later page only
            // gets a warning.
            if (StringUtils.equal(currentPage.getId(), pageId)) {
                String response = currentPage.scannerResponse();

                if (StringUtils.equal(response, lastScannerPageId)) {
                    return; // avoid repeated processing
                }
                // Stored before parsing, so a response that fails to parse is not tried again
                // until it changes or is reset.
                lastScannerPageId = response;

                ScannerRequest i = null;
                try {
                    i = ScannerRequest.fromJson(currentPage.pageType(), new JSONObject(lastScannerPageId));
                } catch (Exception e) {
                    Logger.error("QuotesScannerModel.onScannerInstruments", e);
                }

                // When parsing fails, i stays null and the current scanner subscription and quotes
                // are left as they are.
                if (i != null) {
                    subscription.clearQuotes();
                    AppConfig.getInstance().unsubscribeScanner(scannerId);
                    scannerId = AppConfig.getInstance().subscribeScanner(i, quotesListener);
                }
            } else {
                Logger.warning("QuotesScannerModel.onScannerInstruments: current page has been already changed");
            }
        }

        @Override
        public void onError(final String error) {

            Logger.warning("QuotesScannerModel.error:" + error);

            BaseUIUtil.runWhenReady(new Runnable() {
                @Override
                public void run() {
                    // An error hands an empty quote list to deliverQuotes together with the error
                    // text.
                    deliverQuotes(Collections.emptyList(), new String[]{error});
                }}
            );
        }
    };

    public final ScannerQuotesListener quotesListener = new ScannerQuotesListener() {

        @Override
        public void onQuotes(final List quotes) {
            deliverQuotes(quotes, null);
        }

        @Override
        public void onErrors(String[] error) {
            deliverQuotes(Collections.emptyList(), error);
        }
    };

    public void resetLastScannerPageId() {
        lastScannerPageId = null;
    }

    /**
     * Also clears the last response, so the same response is processed again after the scanner
     * restarts.
     */
    public void stopScanner() {
        AppConfig.getInstance().unsubscribeScanner(scannerId);
        resetLastScannerPageId();
    }

    public void deliverQuotes(final List quotes, final String[] error) {
        BaseUIUtil.runWhenReady(new Runnable() {
            @Override
            public void run() {
                QuotesModel currentPage = subscription.pageTracker().currentPage();
                // Quotes are stored only for the page this model was created for. Otherwise the
                // skip is logged, but errors are still shown.
                if (StringUtils.equal(currentPage.getId(), pageId)) {
                    subscription.setScannerQuotes(quotes);
                } else Logger.log(String.format("QuotesScannerModel.onScannerQuotesInUI: skipped update since Scanner was requested for ID=%s, current ID=%s", pageId, currentPage.getId()));

                String errorStr = null;
                // Each message is followed by a newline, so ["a", "b"] gives "a\nb\n". An array
                // that isEmptyArray reports as empty produces no dialog.
                if(!StringUtils.isEmptyArray(error)) {
                    StringBuilder errorBuilder = new StringBuilder();
                    for(String e : error) {
                        errorBuilder.append(e);
                        errorBuilder.append("\n");
                    }
                    errorStr = errorBuilder.toString();
                }
                if(errorStr != null) {
                    Activity activity = subscription.activity();
                    if (activity != null) {
                        Bundle b = new Bundle();
                        b.putString("zenralio.activity.scanner.rt_errors", errorStr);
                        // The joined text is passed to showDialog in the bundle under the
                        // rt_errors key.
                        activity.showDialog(182, b);
                    }
                }

            }
        });
    }


    public String getPageId() {
        return pageId;
    }

    public void subscribe() {
        // Makes scannerListener the page loader's listener.
        ScannerPageLoader.getInstance().setListener(scannerListener);
    }
}
