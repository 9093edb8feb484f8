/*
 * Sends the app's REST calls to remote web services and hands each answer back through a
 * StringCallback. Each request method names a path, HTTP method, body and query parameters, then
 * calls requestApi, which asks ControlManager for the REST_API link and uses serviceHost when no
 * link is found or the lookup fails. The request runs as a RestAPIAccessTask on the shared
 * HttpExecutor, and its byte response is decoded to a String. Six of the ten request methods wrap
 * the caller in JsonObjectCallback or JsonArrayCallback, so onSuccess gets parsed JSON and parse
 * failures reach onResult as text. Only the handshake adds the headers from buildCommonHeaders,
 * which numbers requests with the static requestCounter.
 */
package zenralio.shared.web;

import android.content.Context;

import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.util.AppContextUtil;

import control.AppConfig;
import control.ControlManager;

import app.remote.CqeManager;

import http.BaseSsoHttpTask;
import http.HttpExecutor;

import app.resources.ids.ColorIds;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.AndroidResources;

import ssoserver.AppSection;
import ssoserver.RestWebAppSsoParamsMgr;

import utils.FeaturesHelper;
import utils.LogUtil;
import utils.StringCallback;
import utils.UrlParamUtil;

public abstract class ImpactRemoteAPI {

    /**
     * Sends the account string as query parameter "accounts". The reply reaches callback.onSuccess
     * as a JSONObject.
     */
    public static void fetchSettingsForAccounts(Context context, String selectedAccount, StringCallback callback) {
        Map requestParams = new HashMap<>();
        requestParams.put("accounts", selectedAccount);
        requestApi(context,
                "tws.proxy/impact/settings/load",
                null,
                "GET",
                null,
                requestParams,
                new JsonObjectCallback(callback)
        );
    }

    /**
     * A GET by id. A body that is not a JSON object goes to callback.onResult with the raw text
     * appended.
     */
    public static void fetchPopularItem(Context context, String itemId, StringCallback callback) {
        Map requestParams = new HashMap<>();
        requestParams.put("id", itemId);
        requestApi(context,
                "tws.proxy/impact/popular/get",
                null,
                "GET",
                null,
                requestParams,
                new JsonObjectCallback(callback)
        );
    }

    /**
     * All accounts go in one comma-joined parameter, so ["A","B"] gives custacctnumber=A,B, and an
     * empty list sends an empty value. The reply is not parsed, so callback.onSuccess gets the
     * body as a String.
     */
    public static void fetchRecurringInvestments(Context context, List<String> accountNumber, StringCallback callback) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("custacctnumber", String.join(",", accountNumber));
        requestApi(context,
                "tws.proxy/recinv/recurringInvestment",
                null,
                "GET",
                null,
                requestParams,
                callback);
    }

    public static void fetchRecurringInvestmentTrade(Context context, String recurringInvestmentId, StringCallback callback) {
        // MessageFormat puts the id into the {0} slot of the path, so id "42" gives
        // .../trade/42/recurringInvestmentId. The reply stays a raw String.
        requestApi(context,
                MessageFormat.format("tws.proxy/recinv/recurringInvestments/trade/{0}/recurringInvestmentId", recurringInvestmentId),
                null,
                "GET",
                null,
                null,
                callback);
    }

    /**
     * Unlike the other calls, this resolves the ENTRY_POINTS link rather than REST_API and sends
     * the common session headers. The query carries the theme, language, default time zone id,
     * abfeatures and the font size in pixels as a decimal string.
     */
    public static void fetchEntryPointHandshake(Context context, final StringCallback callback) {
        Map requestHeaders = buildCommonHeaders();

        Map requestParams = new HashMap(5);
        requestParams.put("theme", AppContextUtil.getTheme(context));
        requestParams.put("lang", LanguageUtil.getLanguage());
        requestParams.put("tz", TimeZone.getDefault().getID());
        requestParams.put("abfeatures", FeaturesHelper.instance().getAbFeatures());
        requestParams.put("font_size",
                Integer.toString(
                        AndroidResources.getDimensionPixels(ColorIds.FONT_SIZE)
                )
        );

        resolveAndRequest(context,
                LinkTypes.ENTRY_POINTS,
                serviceHost(),
                "/entry_points/discover/handshake",
                null,
                "GET",
                requestHeaders,
                requestParams,
                new JsonObjectCallback(callback)
        );
    }

    /**
     * Posts the selected account string as the whole request body, with no query. The reply must
     * be a top-level JSON array, since JsonArrayCallback reports an object body through onResult.
     */
    public static void fetchConfig(Context context,
                                   String selectedAccount,
                                   StringCallback callback) {
        requestApi(context,
                "tws.proxy/ces/config",
                selectedAccount,
                "POST",
                null,
                null,
                new JsonArrayCallback(callback)
        );
    }

    public static void fetchForecastRepresentative(Context context, Integer conid, StringCallback callback) {
        // conid.toString() throws NullPointerException for a null conid before any request is
        // made. The parameter is appended to the path here instead of being passed in params.
        final String url = UrlParamUtil.appendParam(
                        new StringBuilder("tws.proxy/forecasttrader/contract/representative"),
                        "underlyingConid",
                        conid.toString())
                .toString();
        requestApi(context,
                url,
                null,
                "GET",
                null,
                null,
                callback
        );
    }

    /**
     * The reply is parsed as a JSONObject before it reaches the caller.
     */
    public static void fetchAccountCapabilities(Context context, String accountNumber, StringCallback callback) {
        Map requestParams = new HashMap();
        requestParams.put("accountId", accountNumber);
        requestApi(context,
                "tws.proxy/acesws/accountCapabilities",
                null,
                "GET",
                null,
                requestParams,
                new JsonObjectCallback(callback)
        );
    }

    /**
     * accountType is sent under the query name "platform". The reply is parsed as a JSONObject.
     */
    public static void fetchApplicationStatus(Context context, String accountType, StringCallback callback) {
        Map requestParams = new HashMap();
        requestParams.put("platform", accountType);
        requestApi(context,
                "tws.proxy/acesws/applicationStatus",
                null,
                "GET",
                null,
                requestParams,
                new JsonObjectCallback(callback)
        );
    }

    /**
     * Posts with no body or parameters. The reply is handed on as a raw String.
     */
    public static void restoreSettings(Context context, StringCallback callback) {
        requestApi(context,
                "tws.proxy/impact/settings/restore",
                null,
                "POST",
                null,
                null,
                callback
        );
    }

    /**
     * Returns a new map on each call, so callers may add to it. x-request-id takes the counter's
     * current value and then advances it, so the first call sends "0" and the next sends "1".
     */
    public static Map buildCommonHeaders() {
        final Map requestHeaders = new HashMap(3);

        requestHeaders.put("x-ccp-session-id",
                AppConfig.instance().getSessionId());

        requestHeaders.put("x-embedded-in",
                CqeManager.getPlatformName());

        requestHeaders.put("x-request-id",
                Integer.toString(requestCounter++));

        return requestHeaders;
    }
    /**
     * Shared by all callers of buildCommonHeaders. It starts at 0, and each call adds one.
     */
    public static int requestCounter = 0;

    /**
     * HTTP task used for every request sent from resolveAndRequest. It keeps the parent's SSO
     * handling, fixes the SSO type and adds a service header.
     */
    public static class RestAPIAccessTask extends BaseSsoHttpTask {

        public RestAPIAccessTask(
                HttpExecutor requestsQueue,
                String url,
                String data,
                String method,
                Map headers,
                Map params,
                Context context
        ) {
            super(requestsQueue,
                    url,
                    data,
                    method,
                    headers,
                    params,
                    context
            );
        }

        @Override
        public RestWebAppSsoParamsMgr.SSOTypeForWebApps getSsoType() {
            return RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2;
        }

        @Override
        public Map buildHeaders(RestWebAppSsoParamsMgr.SsoParamsHolder params) {
            // Takes the header map the parent builds from the SSO params and adds X-SERVICE to
            // that same map before returning it.
            Map headers = super.buildHeaders(params);
            headers.put("X-SERVICE", AppSection.SERVICE.getName());
            return headers;
        }

        @Override
        public String getTaskName() {
            return "RestAPIAccessHTTPTask";
        }
    }

    /**
     * The service host when the server gives no link: the setting (system property) tws.webapp.baseurl
     * where it is set (the start and the tests point it at the stand-in), else the service.
     */
    public static String serviceHost() {
        // A set value without a trailing slash gets one, so "abc" becomes "abc/" and host + api
        // forms a single path.
        final String url = System.getProperty(ControlManager.LINKS_URL_PROPERTY, "");
        return url.isEmpty() ? "https://service.example/" : url.endsWith("/") ? url : url + "/";
    }

    /**
     * Goes through the REST_API link, with the service host as fallback.
     */
    public static void requestApi(Context context,
                                  String api,
                                  String data,
                                  String method,
                                  Map headers,
                                  Map params,
                                  StringCallback callback
    ) {
        resolveAndRequest(context,
                LinkTypes.REST_API,
                serviceHost(),
                api,
                data,
                method,
                headers,
                params,
                callback
        );
    }

    /**
     * Resolves the API host from the iServer links, falling back to the given host.
     */
    public static void resolveAndRequest(Context context,
                                         LinkTypes link,
                                         String fallbackHost,
                                         String api,
                                         String data,
                                         String method,
                                         Map headers,
                                         Map params,
                                         StringCallback callback
    ) {
        // The request goes out either way, since onLinks and onFailure both end in sendRequest.
        // The caller's callback only hears the HTTP outcome, never the link lookup.
        ControlManager.instance().requestLinks(link,
                new LinkCallback() {

                    @Override
                    public void onLinks(Map links) {
                        String host = fallbackHost;
                        LinkInfo linkInfo = ControlManager.findLink(link, links);

                        if (linkInfo != null) {
                            // A found link's URL replaces the fallback as it is. Unlike
                            // serviceHost, no trailing slash is added.
                            host = linkInfo.getUrl();
                        }

                        sendRequest(host, api, data, method, headers, params, context, callback);
                    }

                    @Override
                    public void onFailure(String reason) {
                        // Logs and then falls back to the given host instead of failing, so a
                        // failed link lookup only shows in the error log.
                        LogUtil.logError("ImpactRemoteAPI.resolveAPIHostAndRequest can't receive link with type '" + link +
                                "' from iServer. Reason: '" + reason + "'");
                        sendRequest(fallbackHost, api, data, method, headers, params, context, callback);
                    }

                    public final void sendRequest(String host,
                                                  String api,
                                                  String data,
                                                  String method,
                                                  Map headers,
                                                  Map params,
                                                  Context context,
                                                  StringCallback callback
                    ) {
                        // Joins host and api with no separator, so "h/" + "tws.proxy/x" gives
                        // "h/tws.proxy/x".
                        String url = host + api;
                        HttpExecutor executor = HttpExecutor.instance();
                        // The inner callback adapts the executor's results. onResult passes
                        // through unchanged, while onSuccess must receive a byte array, which is
                        // cast and decoded.
                        executor.execute(new RestAPIAccessTask(
                                executor,
                                url,
                                data,
                                method,
                                headers,
                                params,
                                context
                        ), new StringCallback() {
                            @Override
                            public void onResult(String value) {
                                callback.onResult(value);
                            }

                            @Override
                            public void onSuccess(Object value) {
                                onBytesResult((byte[]) value);
                            }

                            public void onBytesResult(byte[] data) {
                                // Decodes with the platform's default charset before handing the
                                // String to the caller's onSuccess.
                                String str = new String(data);
                                callback.onSuccess(str);
                            }
                        });
                    }
                });
    }

    /**
     * Wraps a caller's callback so a success body becomes a JSONObject. Failures and parse errors
     * both reach the caller's onResult.
     */
    public static class JsonObjectCallback implements StringCallback {

        public final StringCallback callback;

        public JsonObjectCallback(StringCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String value) {
            callback.onResult(value);
        }

        @Override
        public void onSuccess(Object value) {
            // The cast holds for results from sendRequest, which decodes bytes to a String before
            // calling onSuccess.
            parseObject((String) value);
        }

        public void parseObject(String value) {
            try {
                // A body that is valid JSON but not an object, such as "[1]", throws here and is
                // reported through onResult together with the body text.
                JSONObject obj = new JSONObject(value);
                callback.onSuccess(obj);
            } catch (JSONException e) {
                callback.onResult("Can't parse service response to JSON: " + value);
            }
        }
    }

    /**
     * Counterpart of JsonObjectCallback that expects a top-level JSON array.
     */
    public static class JsonArrayCallback implements StringCallback {

        public final StringCallback callback;

        public JsonArrayCallback(StringCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(String value) {
            callback.onResult(value);
        }

        @Override
        public void onSuccess(Object value) {
            parseArray((String) value);
        }

        public void parseArray(String value) {
            try {
                // An object body such as "{}" fails here and goes to onResult with the raw body.
                JSONArray obj = new JSONArray(value);
                callback.onSuccess(obj);
            } catch (JSONException e) {
                callback.onResult("Can't parse service response to JSON: " + value);
            }
        }
    }
}
