/*
 * Reports the user's current language to the searchable news service and retries on failure.
 * sendLanguageReport posts the language with SSO to host plus the news path, and
 * SearchableNewsLanguageCallback handles the answer. On success the callback saves the language in
 * the user settings and cancels any retry timer. On failure with its retry flag set, it stores a
 * repeating timer in pendingRetryTimer whose RetryTask resends without retry up to three times and
 * then cancels that timer. Every timer change goes through that one AtomicReference.
 */
package zenralio.shared.web;

import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import app.sso.HttpRequestExecutorProvider;

import app.android.ServiceLocator;

import service.http.ServiceCallBase;
import servicecall.ServiceResponseCallback;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.PrefixedLogger;
import utils.StringCallback;
import utils.TimerThread;

import logging.Logger;

/**
 * Collection of remote API for 'Searchable News' feature:
 * <p>
 */
public abstract class SearchableNewsRemoteAPI {

    public static final Logger SEARCHABLE_NEWS_LOG_TAG = new PrefixedLogger("SearchableNewsRemoteAPI");

    public static Logger getLogger() {
        return SEARCHABLE_NEWS_LOG_TAG;
    }

    /**
     * Holds one scheduled retry timer or null. Swaps use getAndSet so that the timer taken out is
     * the one that gets cancelled.
     */
    public static final AtomicReference<TimerThread> pendingRetryTimer = new AtomicReference<>();

    public static AtomicReference<TimerThread> getRetryTimerRef() {
        return pendingRetryTimer;
    }

    /**
     * Scheduled retries call this with retry false, so their own failures never schedule another
     * timer.
     */
    public static void reportLanguages(String host, boolean retry) {
        sendLanguageReport(host, retry);
    }

    public static void cancelRetryTimer() {
        // getAndSet(null) empties the slot before cancelling, so of two concurrent callers only
        // one gets the timer to cancel.
        final TimerThread lastTimer = pendingRetryTimer.getAndSet(null);
        if (lastTimer != null) {
            lastTimer.cancel();
        }
    }

    /**
     * Drops any pending retry first so an old timer cannot resend alongside the fresh report, then
     * sends with retry enabled.
     */
    public static void restartReporting(String host) {
        cancelRetryTimer();
        sendLanguageReport(host, true);
    }

    public static void finishReporting() {
        cancelRetryTimer();
    }

    /**
     * host is prefixed directly to the path with no separator added. If building the body throws
     * JSONException, the error is logged and no request is sent and no callback runs.
     */
    public static void sendLanguageReport(String host, boolean retry) {
        final StringCallback requestCallback = new SearchableNewsLanguageCallback(host, retry);

        try {
            final Hashtable<String, String> headers = new Hashtable<>();
            headers.put("Content-Type", "application/json");
            final JSONObject postData = new JSONObject();
            // The body is a one-element array under "dtws_lang", so language "en" gives
            // {"dtws_lang":["en"]}.
            final JSONArray languages = new JSONArray();
            languages.put(LanguageUtil.getLanguage());
            postData.put("dtws_lang", languages);
            RestWebAppSsoParamsMgr.requestWithSso(
                    ServiceLocator.getPlatform().getContext(),
                    RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
                    new ServiceCallBase(
                            "SearchableNewsLanguageReportRequest",
                            host + "tws.proxy/news2/mysearches/default",
                            headers,
                            postData.toString(),
                            new ServiceResponseCallback(requestCallback),
                            HttpRequestExecutorProvider.RequestType.NEWS2_LANGUAGES
                    ) {
                        @Override
                        public String getServiceTag() {
                            return "SearchableNewsRemoteAPI";
                        }
                    });
        } catch (JSONException e) {
            getLogger().err(".reportLanguages: Can't build request body", e);
        }
    }

    /**
     * Keeps the host and retry flag of one report so a failure can resend to the same host.
     */
    public static class SearchableNewsLanguageCallback implements StringCallback {

        public final String host;
        public final boolean retry;

        public SearchableNewsLanguageCallback(String host, boolean retry) {
            this.host = host;
            this.retry = retry;
        }

        @Override
        public void onSuccess(Object value) {
            handleResponse((String) value);
        }

        public void handleResponse(String value) {
            final AppSettings appSettings = UserPersistentStorage.getSettings();
            // Settings may be null. The language is then not saved, but the report still counts as
            // done and retries stop.
            if (appSettings != null) {
                appSettings.setNewsLanguage(LanguageUtil.getLanguage());
            }

            getLogger().log(".LanguageRequestCallback.done: Language report for searchable news completed");
            if (getLogger().extLogEnabled()) {
                getLogger().log(".LanguageRequestCallback.done: Response: " + value);
            }

            SearchableNewsRemoteAPI.finishReporting();
        }

        @Override
        public void onResult(String value) {
            // With retry false, as in scheduled retries, a failure is only logged.
            getLogger().err(".LanguageRequestCallback.fail: Language report for searchable news failed: " + value);
            if (retry) {
                getLogger().log(".LanguageRequestCallback.fail: retry to report languages in 10 minutes...");
                // Repeats every 600000 ms (10 minutes). Any timer already held in the reference is
                // cancelled and replaced.
                final TimerThread previousTimer = getRetryTimerRef().getAndSet(TimerThread.schedule(
                        "SearchableNewsRetryTimer",
                        600000L,
                        600000L,
                        new RetryTask(() -> {retryReport();}, 3)
                ));
                if (previousTimer != null) {
                    previousTimer.cancel();
                }
            }
        }

        private void retryReport() {
            SearchableNewsRemoteAPI.reportLanguages(host, false);
        }
    }

    /**
     * Counts its runs so that a repeating timer makes a bounded number of attempts.
     */
    public static class RetryTask implements Runnable {

        public final Runnable task;
        public final int maxRetries;
        public int retryCount = 0;

        private RetryTask(Runnable task, int maxRetries) {
            this.task = task;
            this.maxRetries = maxRetries;
        }

        @Override
        public void run() {
            // With maxRetries 3 and a 600000 ms period, attempts run at 10, 20 and 30 minutes. The
            // fourth tick, at 40 minutes, calls finishReporting, which cancels the timer held in
            // the reference. A successful attempt cancels it sooner.
            if (retryCount < maxRetries) {
                retryCount += 1;
                getLogger().log(".TaskWithCounter.run: Retry number: " + retryCount);
                task.run();
            } else {
                finishReporting();
            }
        }
    }
}
