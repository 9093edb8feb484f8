/*
 * Defers a web request until SSO credentials arrive. An instance is registered as a listener; when
 * onSsoParameters is called it builds the parameter map through the subclass hooks, adds the
 * token, user name and session entries, overlays the caller's own params, and hands everything to
 * RequestExecutorHub with the executor chosen by requestType. Errors and an invalid token go to
 * the callback as a plain string instead. The callback also acts as the live flag: once unregister
 * clears it, every notification is ignored.
 */
package app.sso;

import java.util.Map;

import app.remote.RequestExecutorHub;
import app.remote.ResponseHandler;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.StringCallback;

public abstract class SsoAuthenticatedRequest implements RestWebAppSsoParamsMgr.ISsoParametersListener {

  public final String service;
  public final String operation;
  public final Map params;
  public final String url;
  public HttpRequestExecutorProvider.RequestType requestType;
  public StringCallback callback;
  
  public SsoAuthenticatedRequest(String service, String operation, Map params, String url, StringCallback callback, HttpRequestExecutorProvider.RequestType requestType) {
    this.service = service;
    this.operation = operation;
    this.params = params;
    this.url = url;
    this.callback = callback;
    this.requestType = requestType;
  }

  public StringCallback getCallback() {
    return callback;
  }

  @Override
  public void onSsoError(String message, ErrorCode code) {
    if(callback != null) {
      callback.onResult(message);
    }
  }

  @Override
  public void onSsoParameters(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParams) {
    if(callback != null) {
        if(ssoParams.isValid()) {
          // buildParameters must return a map that accepts put. The three SSO entries go in before
          // the constructor params, so a caller key equal to one of those names overrides it.
          Map params = buildParameters(); 
          params.put(getTokenParamName(), ssoParams.getToken());
          params.put(getUserParamName(), ssoParams.getUserName());
          params.put(getSessionParamName(), getSessionValue());
          if(this.params != null) {
            params.putAll(this.params);
          }
          RequestExecutorHub.getInstance().execute(service, operation,
              params, url,
              buildRequest(callback), HttpRequestExecutorProvider.getExecutor(requestType));
        } else {
          callback.onResult("SSO token is invalid: " + ssoParams);
        }
    }
  }

  abstract public Map buildParameters();
  abstract public ResponseHandler buildRequest(StringCallback callback);
  abstract public String getSessionParamName();
  abstract public String getUserParamName();
  abstract public String getTokenParamName();
  abstract public String getSessionValue();
  
  /**
   * The listener is removed only while callback is set. A second call therefore skips the removal
   * and just leaves callback null.
   */
  public void unregister() {
    if(callback != null) {
      RestWebAppSsoParamsMgr.removeListener(RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, this);
    }
    callback = null;
  }

}
