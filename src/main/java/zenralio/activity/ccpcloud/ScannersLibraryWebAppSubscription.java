/*
 * Specializes the watchlist library web-app subscription for scanners. It builds the library
 * message in SCANNERS mode and forwards web-app requests only while the scanner feature is enabled
 * in AppConfig. It turns a scanner ResultMessage into a ScannerResultsAction that opens the
 * quotes-from-scanner screen. Back presses go through the hosting fragment: below the navigation
 * root the superclass handles them, and at the root the fragment finishes the web app. The
 * awaiting-result flag is cleared on each reset together with forcing a reload.
 */
package zenralio.activity.ccpcloud;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.quotes.QuotesFromScannerActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.ResultCodes;

import control.AppConfig;

import app.resources.AndroidResources;

import scanners.ResultMessage;

import melneno.WebAppMessage;

public class ScannersLibraryWebAppSubscription extends WatchlistLibraryWebAppSubscription {
    /**
     * Set and read through setAwaitingResult/isAwaitingResult, but also writable directly since it
     * is public; onReset sets it back to false.
     */
    public boolean m_awaitingResult;

    public ScannersLibraryWebAppSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebAppMessage createLibraryMessage() {
        // libraryTab comes from the superclass; SCANNERS mode makes WatchlistWebAppMessage add an
        // SC entry holding the mode's communication name.
        return new WatchlistWebAppMessage(libraryTab, WatchlistLibraryWebAppSubscription.WebAppMode.SCANNERS);
    }

    @Override
    public void onBack(BaseActivity activity) {
        BaseActivityCallbacks target = getCallbacks();
        // When the callbacks are not a ScannersLibraryWebAppFragment, including when they are
        // null, the back press does nothing here.
        if (target instanceof ScannersLibraryWebAppFragment) {
            ScannersLibraryWebAppFragment fragment = (ScannersLibraryWebAppFragment) target;
            if (!fragment.isNavigationRoot()) {
                super.onBack(activity);
            } else {
                fragment.onFinishWebApp();
            }
        }
    }

    @Override
    public void onReset() {
        // Forces a reload and drops any pending result before the superclass reset runs.
        reloadRequired = true;
        m_awaitingResult = false;
        super.onReset();
    }

    @Override
    public BaseOpenState createResultAction(ResultMessage result) {
        return new ScannerResultsAction(this, result);
    }

    @Override
    public void submitWebAppRequest(String jsonValue, String mode, boolean includeHeaders, String returnDesination) {
        // The mode argument is not forwarded, and when scanners are disabled the request is
        // dropped without any message.
        if (AppConfig.instance().scannerConfig().isEnabled()) {
          sendWebAppRequest(jsonValue, includeHeaders, returnDesination);
        }
    }

    @Override
    public String loggerName() {
        return "ScannersLibraryWebAppSubscription";
    }

    public void setAwaitingResult(boolean value) {
        this.m_awaitingResult = value;
    }

    public boolean isAwaitingResult() {
        return m_awaitingResult;
    }


    /**
     * Open-state action that runs once an activity is available, either launching the scanner
     * quotes screen for the held result or showing an empty-result message.
     */
    public class ScannerResultsAction extends BaseOpenState {

        /** reference to the owning subscription */
        private final ScannersLibraryWebAppSubscription m_owner;
        /** reference to result message whose content has to be server to the user */
        private final ResultMessage m_result;
        public ScannerResultsAction(ScannersLibraryWebAppSubscription owner, ResultMessage result) {
            m_owner = owner;
            m_result = result;
        }

        @Override
        public void onActivity(Activity activity) {
            startQuotesFromScanner((BaseActivity) activity);
        }

        public void startQuotesFromScanner(BaseActivity activity) {
            Intent intent = QuotesFromScannerActivity.createStartIntent(activity, m_result, true);
            // With a null intent no screen is started and the owner shows the
            // SCANNER_RESULT_IS_EMPTY string instead.
            if (intent != null) {
                activity.startActivityForResult(intent, ResultCodes.QUOTES_FROM_SCANNER);
            } else {
                m_owner.showMessage(AndroidResources.getString(R.string.SCANNER_RESULT_IS_EMPTY), false);
            }
            // Reached on both branches, so the action completes whether or not a screen was
            // started.
            complete();
        }
    }
}
