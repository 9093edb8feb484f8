package http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ssoserver.RestWebAppSsoParamsMgr;
import utils.StringCallback;

/**
 * An HTTP task that is signed in with the user's SSO parameters: it first asks
 * RestWebAppSsoParamsMgr for the parameters of its SSO type, then sends the request with the
 * SSO headers (buildHeaders) and the SSO query params (getSsoQuery) added.
 */
public class BaseSsoHttpTask extends BaseHttpTask {
    public final Context context;

    public BaseSsoHttpTask(HttpExecutor executor, String url, String data, Map headers, Map params, Context context) {
        this(executor, url, data, null, headers, params, context);
    }

    public BaseSsoHttpTask(HttpExecutor executor, String url, String data, String method, Map headers, Map params, Context context) {
        super(executor, url, data, method, headers, params);
        this.context = context;
    }

    public RestWebAppSsoParamsMgr.SSOTypeForWebApps getSsoType() {
        return RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2;
    }

    /** The SSO values sent as headers: the user's credential and user id. */
    public Map getSsoParams(RestWebAppSsoParamsMgr.SsoParamsHolder holder) {
        Map map = new HashMap();
        map.put("XYZAB", holder.getCredential());
        map.put("USERID", holder.getUserId());
        return map;
    }

    /** The SSO values sent as query params (none by default; subclasses add theirs). */
    public Map getSsoQuery(RestWebAppSsoParamsMgr.SsoParamsHolder holder) {
        return new HashMap();
    }

    /** The task's headers with the SSO values added. */
    public Map buildHeaders(RestWebAppSsoParamsMgr.SsoParamsHolder holder) {
        Map result = getHeaders();
        result.putAll(getSsoParams(holder));
        return result;
    }

    @Override
    void start(StringCallback callback) {
        RestWebAppSsoParamsMgr.requestParams(context, getSsoType(), new RestWebAppSsoParamsMgr.ISsoParametersListener() {
            @Override
            public void onSsoParameters(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) {
                Map query = getParams();
                query.putAll(getSsoQuery(ssoParams));
                send(buildHeaders(ssoParams), query, callback);
            }

            @Override
            public void onSsoError(String message, ErrorCode code) {
                fail(callback, getTaskName() + ": no SSO parameters (" + code + "): " + message);
            }
        });
    }
}
