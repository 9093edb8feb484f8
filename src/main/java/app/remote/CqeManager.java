/*
 * Coordinates requests to CQE services. The services list is fetched only while CqeConfig holds
 * none, using either a control link or an explicit URL. Each request is matched by id to a
 * ServiceDescriptor, checked for required parameters, and sent through HttpExecutor with SSO
 * parameters, and cacheable responses land in serviceResponses so later requests for that id
 * return at once. At login, requestStartupServices chooses between login messages and pending
 * tasks; a login request that shows nothing, or fails, falls through to pending tasks, which end
 * in a notification, a bottom sheet or a stored CqeTask, and then listeners are notified. State
 * lives on the one shared instance, and reset clears most of it.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;

import accountdialog.ActivityLauncher;

import app.android.ServiceLocator;

import app.brarovia.FieldTags;

import zenralio.activity.base.Refreshable;
import zenralio.activity.base.SnackBarHost;
import zenralio.shared.activity.login.LanguageUtil;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.TokenStore;
import zenralio.shared.auth.token.AccessToken;
import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import control.AppConfig;
import control.AppType;
import control.ControlManager;
import control.FeatureFlags;

import http.BaseHttpTask;
import http.BaseSsoHttpTask;
import http.HttpExecutor;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import html.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

import messages.MessageType;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.AppSessionFacade;
import utils.CqeResponseStub;
import utils.DeviceInfo;
import utils.FeaturesHelper;
import utils.Logger;
import utils.PrefixedLogger;
import utils.StringCallback;

import strings.StringUtils;

import zc.InAppMessage;

public class CqeManager {

    /**
     * requestServiceWithParams checks this with isEnabled; when it is on, each request first calls
     * reset and passes a fixed QA services URL.
     */
    public final static CqeResponseStub useMockServices =
            new CqeResponseStub("Use mocks instead of real CQE service", false);


    /**
     * When active, isPendingTasksRequestNeeded returns true, and handlePendingTasks substitutes a
     * count of 3, a fixed URL, a fixed button text and a padded message.
     */
    public final static CqeResponseStub forcePendingTasksResponse =
            new CqeResponseStub.Flag("Force CQE portal response with tasks");

    /**
     * isServiceRequestNeeded checks this through isActive(true), while handleLoginMessages checks
     * it through isEnabled. The second check allows the message and supplies a fixed URL only when
     * the response has none.
     */
    public final static CqeResponseStub forcePendingMessageResponse =
            new CqeResponseStub.Flag("Force CQE portal response with message");

    /**
     * Sent as the "platform" default parameter. The GT check runs first, so a build that reports
     * both GT and IM gets aGT, and any other build gets aTWS.
     */
    public static String getPlatformName() {
        if (FeatureFlags.isGtBuild()) {
            return "aGT";
        }
        if(FeatureFlags.isImBuild())
            return "aIM";

        return "aTWS";
    }

    /**
     * Called from showPendingTasks after a response with a URL and a positive count, whether or
     * not a popup was shown.
     */
    public interface PendingTasksListener {
        void onPendingTasksReady();
    }

    /**
     * Task for individual service calls: it uses SSO type REUTERS2, builds the SSO parameter map
     * itself and adds user_id to the query that the superclass builds.
     */
    public static class CqeServiceHttpTask extends BaseSsoHttpTask {

        public CqeServiceHttpTask(final HttpExecutor executor, final String baseUrl, final String postData,
                                  final Map headers, final Map params, final Context context) {
            super(executor, baseUrl, postData, headers, params, context);
        }

        @Override
        public RestWebAppSsoParamsMgr.SSOTypeForWebApps getSsoType() {
            return RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2;
        }

        @Override
        public String getTaskName() {
            return "CQEServiceRequestHTTPTask";
        }

        @Override
        public Map getHeaders() {
            // Default headers are applied after the superclass headers, so for a shared key such
            // as Accept the JSON value wins.
            Map headers = super.getHeaders();
            headers.putAll(CqeManager.getDefaultHeaders());
            return headers;
        }

        @Override
        public Map getSsoParams(final RestWebAppSsoParamsMgr.SsoParamsHolder holder) {
            HashMap map = new HashMap();
            // The SSO parameters are the holder's credential and user id, a fixed service name and
            // the client app id from ActivityLauncher.
            map.put("XYZAB", holder.getCredential());
            map.put("USERID", holder.getUserId());
            map.put("SERVICE", "WEB_APP_ACTION");
            map.put("client_app", ActivityLauncher.getClientApp());
            return map;
        }

        @Override
        public Map getSsoQuery(final RestWebAppSsoParamsMgr.SsoParamsHolder holder) {
            Map map = super.getSsoQuery(holder);
            // Because user_id is always added here, executeRequest drops it from the required
            // parameters before validating the caller's query.
            map.put("user_id", holder.getUserId());
            return map;
        }
    }

    /**
     * Plain, non-SSO task used only to download the services list; its headers are the
     * superclass's plus the default JSON headers.
     */
    public static class CqeServicesHttpTask extends BaseHttpTask {

        public CqeServicesHttpTask(final HttpExecutor executor, final String baseUrl) {
            super(executor, baseUrl, null, null, null);
        }

        @Override
        public String getTaskName() {
            return "CQEServicesRequestHTTPTask";
        }

        @Override
        public Map getHeaders() {
            Map headers = super.getHeaders();
            headers.putAll(CqeManager.getDefaultHeaders());
            return headers;
        }
    }

    public static CqeManager getSharedInstance() {
        // Returns the eagerly created static instance, so every static entry point shares one
        // cache, one logger and one set of listeners.
        return instance;
    }

    public static boolean isCqeDisabled() {
        // Each public request path checks this first and reports "CQE not allowed" through
        // onResult without sending anything.
        return !AppConfig.getInstance().getSettings().isCqeAllowed();
    }

    public logging.Logger getActiveLogger() {
        // The logger set through setLogger takes precedence, but several paths log through the
        // logger field directly and bypass this choice.
        return overrideLogger != null ? overrideLogger : logger;
    }

    /**
     * Decodes the services-list body with the platform default charset and parses it into
     * CqeConfig. The wrapped callback then receives CqeConfig's set, or the parse error through
     * onResult.
     */
    public static class ServicesResponseCallback extends BaseServiceCallback
            implements StringCallback {

        public ServicesResponseCallback(final StringCallback callback) {
            super(callback);
        }

        @Override
        public void onResult(final String info) {
            // Transport errors are passed to the wrapped callback unchanged.
            callback.onResult(info);
        }

        @Override
        public void onSuccess(final Object response) {
            handleServicesResponse((byte[]) response);
        }

        public void handleServicesResponse(byte[] response) {
            String result = new String(response);
            try {
                CqeConfig.getInstance().parseServices(result);
                // The wrapped callback gets CqeConfig's current set, the same set that
                // findLocalService searches afterwards, rather than a separate parse result.
                callback.onSuccess(CqeConfig.getInstance().getServices());
            } catch (JSONException e) {
                callback.onResult("Not well formed JSON. Parse error: " + e.getMessage());
            }

        }
    }

    /**
     * Parses one service response, optionally rebuilds it around debugUrl, caches it under
     * serviceId when it is cacheable, and hands it to the wrapped callback.
     */
    public static class ServiceResponseCallback extends BaseServiceCallback
            implements StringCallback {

        public final Map responseCache;
        public final String serviceId;

        public ServiceResponseCallback(final String serviceId, final StringCallback callback
                , final Map responseCache) {
            super(callback);
            this.serviceId = serviceId;
            this.responseCache = responseCache;
        }

        @Override
        public void onSuccess(final Object response) {
            handleResponse((byte[]) response);
        }

        public void handleResponse(byte[] response) {
            String result = new String(response);
            try {
                CqeResponse responseInstance = CqeResponse.parse(result);
                // With debugUrl set, each parsed response is replaced by one built around that URL
                // with the text "Debug URL". The replacement keeps the parsed message, cacheable
                // flag and show-message value, with the raw body as its JSON data, and a
                // JSONException from re-parsing goes to onResult.
                if (StringUtils.isNotEmpty(debugUrl)) {
                    responseInstance = new CqeResponse(
                            debugUrl,
                            "Debug URL",
                            responseInstance.getMessage(),
                            null, false, false, responseInstance.isCacheable(), responseInstance.getShowMessage()
                            , new JSONObject(result));
                }
                if (responseInstance.isCacheable()) {
                    // Responses are cached only when cacheable, and into the map passed at
                    // construction. reset swaps in a new map, so a callback created before reset
                    // still writes into the replaced one.
                    responseCache.put(serviceId, responseInstance);
                }

                callback.onSuccess(responseInstance);
            } catch (JSONException e) {
                callback.onResult("Service response processing error: " + e.getMessage());
            }

        }
    }

    /**
     * Turns a control-links reply into a services-list download: it takes the CQE_SERVICES link,
     * fetches its URL, and reports a missing link or an empty URL through onResult.
     */
    public static class ServiceLinkCallback extends BaseServiceCallback
            implements LinkCallback {

        public ServiceLinkCallback(final StringCallback callback) {
            super(callback);
        }

        @Override
        public void onLinksReceived(final Map linksMap) {
            final LinkInfo link =
                    ControlManager.findLink(LinkTypes.CQE_SERVICES, linksMap);
            if (link != null) {
                String url = link.getUrl();
                if (StringUtils.isNotEmpty(url)) {
                    requestLink(url);
                } else {
                    callback.onResult("Links received but service link empty");
                }

            } else {
                callback.onResult("No link received for service");
            }

        }

        /**
         * Also called directly by fetchServicesFromUrl when an explicit URL is given, which skips
         * the link lookup.
         */
        public void requestLink(String url) {
            final HttpExecutor executor = HttpExecutor.getInstance();
            executor.execute(
                    new CqeServicesHttpTask(executor, url),
                    new ServicesResponseCallback(callback));
        }


    }

    /**
     * Request parameters taken from a JSON description: query, headers, post payload and request method
     */
    public static class ServiceRequestData {
        public final Map headers = new HashMap();
        public final Map query = new HashMap();
        public final logging.Logger logger;
        public final String postPayload;
        public final String requestMethod;

        /**
         * Example:
         * {"headers":{"X":"1"},"query":{"q":"a"},"request_method":"POST","post_payload":"{}"}
         * gives headers {X=1}, query {q=a}, method POST and payload "{}". When request_method is
         * absent the method is "GET".
         */
        public ServiceRequestData(JSONObject data, logging.Logger logger) {
            this.logger = logger;
            JSONObject headersData = data.optJSONObject("headers");
            if (headersData != null) {
                fillMap(headersData, headers);
            }
            JSONObject queryData = data.optJSONObject("query");
            if (queryData != null) {
                fillMap(queryData, query);
            }
            postPayload = data.optString("post_payload");
            requestMethod = data.optString("request_method", "GET");
        }

        public final void fillMap(JSONObject data, Map map) {
            // A key whose value getString rejects is logged and skipped, and the remaining keys
            // are still copied.
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    map.put(key, data.getString(key));
                } catch (JSONException e) {
                    logger.err(".AdditionalData.fillMap can't get string value for key: " + key + ". Skipped");
                }
            }
        }

        public Map getHeaders() {
            return headers;
        }

        public String getPostPayload() {
            return postPayload;
        }

        public String getRequestMethod() {
            return requestMethod;
        }

        public Map getQuery() {
            return query;
        }
    }

    /**
     * Default logger of the manager. requestPendingTasks, requestLoginMessages,
     * requestStartupServices and requestMessage use this field directly, so setLogger does not
     * redirect their output.
     */
    public final logging.Logger logger = new PrefixedLogger("CQEManager");

    public void setLogger(final logging.Logger logger) {
        overrideLogger = logger;
    }

    public logging.Logger overrideLogger = null;

    /**
     * Set once a login message with a URL is accepted. While it is non-empty, requestLoginMessages
     * skips the network, and it is also required before the pending-tasks popup can appear; reset
     * clears it.
     */
    public String loginMessagesUrl;

    /**
     * Maps a service id to its CqeResponse. It is filled by ServiceResponseCallback and the
     * disclaimer request, and read by dispatchServiceRequest, isServiceAvailable and getResponse;
     * reset replaces it with a new map.
     */
    public Map serviceResponses = new ConcurrentHashMap();

    /**
     * When non-empty, every service response is rewritten around this URL; see
     * ServiceResponseCallback.
     */
    public static String debugUrl;

    public void setPendingTasks(CqeTask tasks) {
        pendingTasksResult.set(tasks);
    }

    /**
     * Holds a CqeTask when the pending-tasks bottom sheet could not be shown, so a screen can pick
     * it up later through getPendingTasks; clearPendingTasks and reset set it back to null.
     */
    public final AtomicReference pendingTasksResult = new AtomicReference();

    /**
     * Used by refreshServices; it only logs, reporting failures as errors and successes as a list
     * of ids.
     */
    public static final StringCallback servicesListCallback = new StringCallback() {
        @Override
        public void onResult(final String info) {
            getSharedInstance().getActiveLogger().err("CQE services list request failed: " + info);
        }

        @Override
        public void onSuccess(final Object response) {
            logServices((Set<ServiceDescriptor>) response);
        }

        public void logServices(final Set serviceSet) {
            // The id list is built only when extended logging is on, so the loop costs nothing
            // otherwise.
            if (getSharedInstance().getActiveLogger().extLogEnabled()) {
                StringBuilder builder = new StringBuilder();
                for (ServiceDescriptor service : (Set<ServiceDescriptor>) serviceSet) {
                    builder.append(service.getId()).append(" ");
                }
                getSharedInstance().getActiveLogger().log("CQE services received: " + builder);
            }
        }
    };

    public final static CqeManager instance = new CqeManager();

    public CqeTask getPendingTasks() {
        return (CqeTask) pendingTasksResult.get();
    }

    /**
     * Shared mutable map returned as-is by getDefaultHeaders and merged into the headers of both
     * task classes.
     */
    public final static Map defaultHeaders = new HashMap();

    static {
        defaultHeaders.put("Accept-Charset", "utf-8");
        defaultHeaders.put("Accept", "application/json");
    }

    public static Map getDefaultHeaders() {
        return defaultHeaders;
    }

    /**
     * Reset to NONE at the start of each requestPendingTasks and on failure, and replaced only
     * when a response has a URL and a positive count.
     */
    public PendingNotification pendingNotification = PendingNotification.NONE;

    public PendingNotification getPendingNotification() {
        return pendingNotification;
    }

    public void setPendingNotification(PendingNotification notification) {
        pendingNotification = notification;
    }

    public static long getTodayStartMillis() {
        // Local midnight of the current day. A stored time before it means "not yet today": a
        // value from 23:59 yesterday is less than today's start, so a new request or popup is due.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the primary list of the message, or the fallback list if the primary one is empty
     */
    public static List getListWithFallback(MessageType message) {
        List list = message.getValues(FieldTags.LIST_PRIMARY.getTag());
        return Logger.isEmpty(list) ? message.getValues(FieldTags.LIST_FALLBACK.getTag()) : list;
    }

    /**
     * A copy-on-write list, so listeners can be added or removed while showPendingTasks iterates
     * over them.
     */
    public final List listeners = new CopyOnWriteArrayList();

    public void removeListener(PendingTasksListener listener) {
        listeners.remove(listener);
    }

    private static void showLoginMessage(String url) {
        // Hands the login-message URL to AppSessionFacade together with the manager's own logger.
        AppSessionFacade.addLogListener(url, getSharedInstance().logger);
    }

    /**
     * Fetches the pending_portal_tasks service at most once per day unless forced, and first
     * clears any earlier notification. When CQE is disallowed or user storage is missing, nothing
     * is sent and the notification stays NONE.
     */
    public static void requestPendingTasks(final Context context) {
        final CqeManager managerInstance = getSharedInstance();
        managerInstance.setPendingNotification(PendingNotification.NONE);

        if (!AppConfig.getInstance().getSettings().isCqeAllowed()) {
            managerInstance.logger
                    .warning(".requestCQEpendingTasks. Pending tasks request is not allowed");
            return;
        }

        final AppSettings applicationSettings = UserPersistentStorage.getCurrent();
        if (applicationSettings != null) {
            boolean requestNeeded = managerInstance.isPendingTasksRequestNeeded(applicationSettings);
            // Computed before the request and captured by the callback. The popup appears only if
            // tasks were last shown before today or the response is forced.
            boolean nextDay = getTodayStartMillis() > applicationSettings.getPendingTasksShownTime();
            if (requestNeeded) {

                managerInstance.requestServiceWithParams(context,
                        "pending_portal_tasks", null, null, null,
                        new StringCallback() {
                            @Override
                            public void onResult(String errorMessage) {

                                managerInstance.logger
                                        .err(".serviceCQEonLogin failed. Reason: " + errorMessage);
                                managerInstance.setPendingNotification(PendingNotification.NONE);
                                // A failed request is still marked as checked with the current
                                // time, just like a response with no tasks.
                                applicationSettings.markPendingTasksChecked(System.currentTimeMillis());
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                handlePendingTasks((CqeResponse) obj);
                            }

                            void handlePendingTasks(CqeResponse responseObj) {
                                boolean forceResponse = forcePendingTasksResponse.isActive(true);
                                JSONObject data = responseObj.getData();
                                // Example: a forced response gives 3; otherwise the count is
                                // pending_task_count from the data, or -1 when the data is null or
                                // the key is missing or not numeric.
                                int pendingTasks = forceResponse ? 3 : data != null ? data.optInt("pending_task_count", -1) : -1;
                                String pendingUrl = forceResponse ? "https://habr.com" : responseObj.getUrl();
                                // Both a URL and a count above zero are needed. A count of 0 or -1
                                // only marks the check and shows nothing.
                                if (StringUtils.isNotEmpty(pendingUrl) && pendingTasks > 0) {
                                    String button = forceResponse ? "View Tasks" : responseObj.getButtonText();
                                    StringBuilder builder = new StringBuilder();
                                    if (forceResponse) {
                                        builder.append("Long<br/> Long<br/> Long<br/> Long<br/> Long<br/> Long<br/> Long<br/> Long Forced message ");
                                    }
                                    builder.append(responseObj.getMessage());

                                    // The notification is stored on the callback's thread before
                                    // the UI work is posted, so it is readable even if the popup
                                    // never appears.
                                    managerInstance.setPendingNotification(new PendingNotification(pendingUrl,
                                            pendingTasks, builder.toString(), button));
                                    final CqeTask task = new CqeTask("pending_portal_tasks", builder.toString(), pendingUrl, button);
                                    BaseTwsPlatform.post(() -> showPendingTasks(forceResponse, task));
                                } else {
                                    applicationSettings.markPendingTasksChecked(System.currentTimeMillis());
                                }
                            }

                            void showPendingTasks(boolean forceResponse, CqeTask task) {
                                Activity activity = ServiceLocator.getCurrentActivity();
                                // The current activity's helper is refreshed on every such
                                // response, before and apart from the popup decision.
                                Refreshable rfh = ServiceLocator.getActivityHelper(activity);
                                if (rfh != null) {
                                    rfh.refresh();
                                }
                                if (nextDay || forceResponse) {
                                    // The popup also needs a non-empty loginMessagesUrl, which is
                                    // set only after a login message has been accepted.
                                    if (AppType.currentApp().pendingTasksPopupAllowed() && StringUtils.isNotEmpty(managerInstance.loginMessagesUrl)) {
                                        // The bottom sheet is shown only on a focused
                                        // SnackBarHost. Otherwise the task is kept in
                                        // pendingTasksResult for later display.
                                        if (activity instanceof SnackBarHost && activity.hasWindowFocus()) {
                                            ((SnackBarHost) activity).showBottomSheet(task);
                                        } else {
                                            managerInstance.setPendingTasks(task);
                                        }
                                    }
                                }

                                // All listeners are notified on each successful response with
                                // tasks, whether the popup was shown, stored or skipped.
                                for (PendingTasksListener listener :
                                        (List<PendingTasksListener>) managerInstance.listeners) {
                                    listener.onPendingTasksReady();
                                }
                            }
                        });
            }
        } else {
            managerInstance.logger
                    .err(".serviceCQEonLogin User persistent storage was not found. Pending tasks were not requested");
        }
    }

    /**
     * Partner builds only. The response is stored under its service id whether or not it is
     * cacheable, so getResponse returns it and later dispatches for that id short-circuit.
     */
    public static void requestPartnerDisclaimer(Context context) {
        if (FeatureFlags.isPartnerBuild()) {
            CqeManager manager = getSharedInstance();
            manager.requestServiceWithParams(context,
                    "hsbc_disclaimer", null, null, null,
                    new StringCallback() {
                        @Override
                        public void onResult(String errorMessage) {
                            manager.getActiveLogger()
                                    .err("Error during Northwind disclaimer link request " + errorMessage);
                        }

                        @Override
                        public void onSuccess(Object obj) {
                            handleDisclaimer((CqeResponse) obj);
                        }

                        void handleDisclaimer(CqeResponse responseObj) {
                            manager.serviceResponses.put("hsbc_disclaimer", responseObj);
                        }
                    }
            );
        }
    }

    /**
     * Decides whether to show login messages, skip them, or go straight to pending tasks. With a
     * known URL it sends nothing; with the CQE screen unsupported and an active session it
     * requests pending tasks; otherwise it requests login_messages.
     */
    public static void requestLoginMessages(Context context) {
        CqeManager managerInstance = getSharedInstance();
        boolean user = AppContext.getInstance().isSessionActive();
        if (StringUtils.isNotEmpty(managerInstance.loginMessagesUrl)) {
            managerInstance.logger
                    .log(".requestLoginMessages. Login message will not be requested due client already has positive response");
            // With a URL already known, the log listener is re-added only when no session is
            // active.
            if (!user) {
                AppSessionFacade.addLogListener(instance.loginMessagesUrl, instance.logger);
            }
        } else {
            boolean cqeScreenSupported = FeaturesHelper.getInstance().isCqeScreenSupported();
            // Example: screen unsupported with an active session goes straight to pending tasks;
            // screen unsupported with no session, or screen supported, requests login messages.
            if (!cqeScreenSupported && user) {
                requestPendingTasks(context);
            } else {
                managerInstance.logger.log(".requestLoginMessages requesting for CQE login messages");
                Map queryParams = new HashMap();
                queryParams.put("client_app", ActivityLauncher.getClientApp());
                managerInstance.requestServiceWithParams(context,
                        "login_messages", queryParams, null, null,
                        new StringCallback() {
                            @Override
                            public void onResult(String errorMessage) {
                                managerInstance.logger
                                        .err(".requestLoginMessages failed. Reason: " + errorMessage);
                                // A failed login-message request still leads on to pending tasks.
                                requestPendingTasks(context);
                            }

                            @Override
                            public void onSuccess(Object obj) {
                                handleLoginMessages((CqeResponse) obj);
                            }

                            void handleLoginMessages(CqeResponse responseObj) {

                                boolean forcedResponse = forcePendingMessageResponse.isEnabled();
                                // The show-message value is converted with a default of false, so
                                // a missing value suppresses the message unless forced.
                                boolean messageAllowed = forcedResponse || Logger.toBoolean(responseObj.getShowMessage(), false);
                                // A forced response with no URL gets a fixed URL, while a forced
                                // response that has one keeps its own.
                                String linkUrl = forcedResponse && StringUtils.isEmpty(responseObj.getUrl()) ? "https://habr.com/" : responseObj.getUrl();
                                if (messageAllowed && StringUtils.isNotEmpty(linkUrl)) {
                                    managerInstance.logger.log(".requestLoginMessages result: " + responseObj.getData());
                                    // Storing the URL makes later calls take the early branch and
                                    // enables the pending-tasks popup. This branch does not
                                    // request pending tasks itself.
                                    managerInstance.loginMessagesUrl = linkUrl;
                                    final Runnable showMessage = () -> showLoginMessage(linkUrl);
                                    // With CQE screen support and an active session, the message
                                    // is queued as an in-app message whose action runs
                                    // showMessage; otherwise the URL is registered at once.
                                    if (cqeScreenSupported && user) {
                                        AppSessionFacade.bindListener(new InAppMessage.Builder(10, Integer.MAX_VALUE,
                                                HtmlUtils.getString(HtmlUtils.LOGIN_MESSAGE_TITLE),
                                                HtmlUtils.getString(HtmlUtils.LOGIN_MESSAGE_TEXT))
                                                .setActionText(HtmlUtils.getString(HtmlUtils.LOGIN_MESSAGE_ACTION))
                                                .setAction(showMessage)
                                                .setDismissText(HtmlUtils.getString(HtmlUtils.LOGIN_MESSAGE_DISMISS))
                                                .setLogger(managerInstance.logger));
                                    } else {
                                        showMessage.run();
                                    }

                                } else {
                                    // When there is nothing to show, control passes to pending
                                    // tasks.
                                    requestPendingTasks(context);
                                }
                            }
                        });
            }

        }
    }

    public static void requestStartupServices(final Context context) {
        // Login entry point. The disclaimer is requested in both branches, and the login-messages
        // branch may itself chain to pending tasks; without user storage nothing is sent.
        final AppSettings applicationSettings = UserPersistentStorage.getCurrent();
        if (applicationSettings != null) {
            if (!getSharedInstance().isServiceRequestNeeded(applicationSettings)) {
                requestPendingTasks(context);
            } else {
                requestLoginMessages(context);
            }
            requestPartnerDisclaimer(context);
        } else {
            getSharedInstance().logger
                    .err(".serviceCQEonLogin user persistent storage is not initialized. Requests will no be sent");
        }

    }

    public final boolean isServiceRequestNeeded(final AppSettings applicationSettings) {
        // True when forced. Otherwise it needs login messages enabled, plus either the forced flag
        // from FeaturesHelper or a last login-message time before today's midnight.
        if (forcePendingMessageResponse.isActive(true))
            return true;

        FeaturesHelper helper = FeaturesHelper.getInstance();
        return helper.isLoginMessagesEnabled() && (helper.isLoginMessagesForced() || getTodayStartMillis() > applicationSettings.getLoginMessagesTime());
    }

    public final boolean isPendingTasksRequestNeeded(final AppSettings applicationSettings) {
        // True when forced, or when the last pending-tasks request time is before today's
        // midnight.
        if (forcePendingTasksResponse.isActive(true))
            return true;
        return getTodayStartMillis() > applicationSettings.getPendingTasksRequestTime();
    }

    public void reset() {
        // Clears the pending task, login URL, response cache and notification. Listeners, debugUrl
        // and CqeConfig's services list are left as they are.
        clearPendingTasks();
        loginMessagesUrl = null;
        serviceResponses = new ConcurrentHashMap();
        pendingNotification = PendingNotification.NONE;
    }

    public void addListener(PendingTasksListener listener) {
        listeners.add(listener);
    }

    public CqeResponse getResponse(final String key) {
        return (CqeResponse) serviceResponses.get(key);
    }

    public void clearPendingTasks() {
        pendingTasksResult.set(null);
    }

    public final ServiceDescriptor findLocalService(String serviceId) {
        // Linear scan that returns the first descriptor whose id equals serviceId, or null for an
        // empty id, an empty services list or no match.
        Set services = CqeConfig.getInstance().getServices();
        ServiceDescriptor service = null;
        if (!StringUtils.isEmpty(serviceId) && !Logger.isEmpty(services)) {

            for (ServiceDescriptor desc : (Set<ServiceDescriptor>) services) {
                if (serviceId.equals(desc.getId())) {
                    service = desc;
                    break;
                }
            }
        }
        return service;
    }

    /**
     * Get service descriptor with required parameters
     *
     * @param serviceId      service id
     * @param callback       service callback implementation
     * @param remoteLookupOk if service descriptor is not found locally, it should be retrieved
     *                       from services endpoint
     */
    public void getServiceDescriptor(final String serviceId, final StringCallback callback,
                                     boolean remoteLookupOk) {
        // Looks locally first. A remote lookup goes through fetchServices, which returns the
        // cached set without a download when it is non-empty. So if a list is loaded but lacks the
        // id, the second search also fails with "not found".
        if (isCqeDisabled()) {
            callback.onResult("CQE not allowed");
            return;
        }
        ServiceDescriptor service = findLocalService(serviceId);
        if (service != null) {
            callback.onSuccess(service);
        } else if (remoteLookupOk) {
            fetchServices(new StringCallback() {

                @Override
                public void onResult(final String info) {
                    callback.onResult(info);
                }

                @Override
                public void onSuccess(final Object response) {
                    resolveDescriptor((Set) response);
                }

                private void resolveDescriptor(final Set services) {
                    final ServiceDescriptor newService = findLocalService(serviceId);
                    if (newService != null) {
                        callback.onSuccess(newService);
                    } else {
                        callback.onResult("Service descriptor for id: " + serviceId + " not found");
                    }
                }
            });

        } else {
            callback.onResult("Service descriptor for id: " + serviceId + " not found locally");
        }
    }


    public final Map addDefaultParamsMap(Map params) {
        // The defaults are put after the caller's entries, so a caller-supplied lang or platform
        // is overwritten by the current locale or platform name. The map returned is unmodifiable.
        Map resultMap = new HashMap();
        if (params != null) {
            resultMap.putAll(params);
        }
        resultMap.put("lang", LanguageUtil.getLocale().toString());
        resultMap.put("platform", getPlatformName());
        String hwInfo = DeviceInfo.getInstance().getHardwareInfo();
        if (StringUtils.isNotEmpty(hwInfo)) {
            resultMap.put("hardware_info", hwInfo);
        }
        if(FeatureFlags.isPartnerBuild()) {
            // A region is added only on partner builds when a token is present.
            AccessToken accessToken = TokenStore.INSTANCE.getToken();
            if (accessToken != null) {
                resultMap.put("region", accessToken.getRegion());
            }
        }
        return Collections.unmodifiableMap(resultMap);
    }

    public boolean isServiceAvailable(String serviceId) {
        // Returns true when no response is cached. ServiceResponseCallback caches only cacheable
        // responses, so an id answered through it returns false; a non-cacheable entry can come
        // only from the disclaimer request.
        if (isCqeDisabled()) {
            return false;
        }
        CqeResponse response = (CqeResponse) serviceResponses.get(serviceId);
        if (response != null) {
            return !response.isCacheable();
        }
        return true;

    }

    /** True when the loaded services list has the service. */
    public boolean hasService(String serviceId) {
        // Searches only the list already loaded and never starts a fetch.
        return findLocalService(serviceId) != null;
    }

    /**
     * Requests the message of a service with the given parameters; options is the service's
     * request description (JSON), when it has one.
     */
    public void requestMessage(final Context context, final String serviceId, Map params, Map headers,
            String options, final StringCallback callback) {
        // Options that fail to parse are logged and dropped. The request then goes out with no
        // JSON description, so required parameters are enforced.
        JSONObject info = null;
        if (StringUtils.isNotEmpty(options)) {
            try {
                info = new JSONObject(options);
            } catch (JSONException e) {
                logger.err("requestMessage: options of " + serviceId + " are not JSON: " + e.getMessage());
            }
        }
        requestServiceWithParams(context, serviceId, params, headers, info, callback);
    }

    public void refreshServices() {
        // When CqeConfig already has services, nothing is downloaded and this only logs the cached
        // ids.
        fetchServices(servicesListCallback);
    }

    private final static String SERVICE_HEADER_FEATURES = "x-cqe-features";

    public final void addFeatureHeaders(Map headers) {
        // Runs after caller headers are merged, so it overwrites a caller value under the same
        // header name.
        if (FeaturesHelper.getInstance().isOpenOrderEntryEnabled())
            headers.put(SERVICE_HEADER_FEATURES, "open_order_entry");
    }

    /**
     * Initiate service requesting with parameters
     *
     * @param serviceId       Service Id
     * @param params          http params
     * @param headers         http headers
     * @param additionalInfo  additional service info, including query data, headers data, post payload and request method
     * @param messageCallback callback
     */
    public void requestServiceWithParams(final Context context, final String serviceId, Map params
            , Map headers, JSONObject additionalInfo, final StringCallback messageCallback) {
        // Merge order is JSON description first, then explicit params and headers. A query {a=1}
        // from the description and params {a=2} give a=2.
        Map queryMap = new HashMap();
        Map headersMap = new HashMap();
        String postPayload = null;

        if (additionalInfo != null) {
            ServiceRequestData additionalData = new ServiceRequestData(additionalInfo, logger);
            queryMap.putAll(additionalData.getQuery());
            headersMap.putAll(additionalData.getHeaders());
            // A payload is taken only for non-GET methods, so a GET description never sends its
            // post_payload.
            if(!"GET".equalsIgnoreCase(additionalData.getRequestMethod())) {
                postPayload = additionalData.getPostPayload();
            }
        }
        if(params != null) {
            queryMap.putAll(params);
        }
        if(headers != null) {
            headersMap.putAll(headers);
        }

        addFeatureHeaders(headersMap);
        // Any JSON description, even one without a query, makes executeRequest skip the
        // required-parameter check.
        boolean hasJsonBody  = additionalInfo != null;

        if (useMockServices.isEnabled()) {
            // The mock path resets the manager on every request, clearing cached responses and
            // pending state. Its QA URL is used only when no services list is cached.
            reset();
            dispatchServiceRequest(context, serviceId, queryMap, headersMap, postPayload
                    , messageCallback, hasJsonBody, "https://qa.service.example/cqe.web/services");
        } else {
            dispatchServiceRequest(context, serviceId, queryMap, headersMap, postPayload
                    , messageCallback, hasJsonBody, null);
        }
    }

    /**
     * Check cache, receive services list, set up request params based on service descriptor
     */
    public final void dispatchServiceRequest(final Context context, final String serviceId,
            final Map params, final Map headers, final String postPayload,
            final StringCallback callback, final boolean hasJsonBody, String url) {
        // A cached response for the id is returned at once, and the params and headers of that
        // call are ignored. Otherwise the services list is loaded, the descriptor is found and the
        // request is executed.
        if (isCqeDisabled()) {
            callback.onResult("CQE not allowed");
            return;
        }
        if (StringUtils.isEmpty(serviceId)) {
            callback.onResult("Requested service descriptor is null or empty");
        } else {
            CqeResponse cached = (CqeResponse) serviceResponses.get(serviceId);
            if (cached != null) {
                callback.onSuccess(cached);
            } else {
                fetchServicesFromUrl(new StringCallback() {

                    @Override
                    public void onResult(final String info) {
                        callback.onResult(info);
                    }

                    @Override
                    public void onSuccess(final Object response) {
                        resolveService((Set) response);
                    }

                    private void resolveService(final Set services) {
                        final ServiceDescriptor descriptor = findLocalService(serviceId);
                        if (descriptor != null) {
                            // Default parameters are added here, before validation, so a required
                            // lang or platform is always satisfied.
                            executeRequest(context, descriptor, addDefaultParamsMap(params),
                                    headers, postPayload, callback, hasJsonBody);
                        } else {
                            callback.onResult("No service found for id " + serviceId);
                        }
                    }
                }, url);
            }
        }
    }

    public final void executeRequest(Context context, ServiceDescriptor serviceDescriptor, Map query,
                                Map headers, String postData, StringCallback callback, boolean hasJsonBody) {
        Set required = serviceDescriptor.getRequiredParams();
        // user_id is left out of the required set because getSsoQuery of the task adds it.
        required.remove("user_id");
        // Example: required {symbol, lang} with a query holding lang and platform gives "Following
        // required params were missed: symbol ". Through dispatchServiceRequest the query always
        // holds lang and platform, so only direct callers can reach the empty-query branch.
        if (!hasJsonBody) {
            if (Logger.isNotEmpty(required)) {
                if (StringUtils.isNullOrEmpty(query)) {
                    callback.onResult("Required params are not passed");
                    return;
                }
                StringBuilder errorBuilder = new StringBuilder();
                for (String requiredParam : (Set<String>)required) {
                    if (!query.containsKey(requiredParam)) {
                        errorBuilder.append(requiredParam).append(" ");
                    }
                }
                if (errorBuilder.length() > 0) {
                    callback.onResult("Following required params were missed: " + errorBuilder);
                    return;
                }
            }
        }
        final HttpExecutor executor = HttpExecutor.getInstance();
        // The response is cached under the descriptor's id, which equals the requested id because
        // findLocalService matched on equals.
        executor.execute(
                new CqeServiceHttpTask(executor, serviceDescriptor.getUrl(), postData, headers,
                        query, context),
                new ServiceResponseCallback(serviceDescriptor.getId(), callback, serviceResponses));
    }

    /**
     * Receive list of services
     * @param callback method callback
     */
    public void fetchServices(StringCallback callback) {
        // With no URL, the services link is requested from ControlManager before the list is
        // downloaded.
        fetchServicesFromUrl(callback, null);
    }

    /**
     * Get list of services available
     * @param callback method callback
     * @param urlExtra services endpoint URL; if empty, the link is requested first
     */
    public void fetchServicesFromUrl(StringCallback callback, String urlExtra) {

        // A non-empty cached list wins, and urlExtra is then ignored. Otherwise an explicit URL is
        // fetched directly, or the CQE_SERVICES link is requested first and then fetched.
        if (isCqeDisabled()) {
            callback.onResult("CQE not allowed");
            return;
        }

        final Set cachedStrings = CqeConfig.getInstance().getServices();
        if (!Logger.isEmpty(cachedStrings)) {
            callback.onSuccess(cachedStrings);
        } else {
            final ServiceLinkCallback linkCallback = new ServiceLinkCallback(callback);
            if (StringUtils.isNotEmpty(urlExtra)) {
                linkCallback.requestLink(urlExtra);
            } else {
                ControlManager.getInstance().requestLinks(LinkTypes.CQE_SERVICES, linkCallback);
            }
        }
    }

}
