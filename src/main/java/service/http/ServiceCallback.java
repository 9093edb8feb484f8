package service.http;

import app.remote.HttpCallbackResult;
import app.remote.ResponseHandler;

import utils.Logger;
import utils.StringCallback;

/**
 * The handler of one run of a service request: gets the HTTP answer (an HttpCallbackResult) through
 * onRawResponse, or the reason of a failure through onResult; the outcome goes to the request's
 * proxy (resultCallback).
 */
public abstract class ServiceCallback implements ResponseHandler {
    public final String serviceTag;
    public final StringCallback callback;
    public final ServiceBase serviceCall;
    public final ServiceProxy resultCallback;

    public ServiceCallback(String serviceTag, StringCallback callback, ServiceBase serviceCall) {
        this.serviceTag = serviceTag;
        this.callback = callback;
        this.serviceCall = serviceCall;
        this.resultCallback = serviceCall.proxy;
    }

    /** Whether an empty body counts as an answer; false: it fails the request. */
    public boolean allowsEmptyBody() {
        return false;
    }

    @Override
    public boolean isValid(String response) {
        return allowsEmptyBody() || (response != null && !response.isEmpty());
    }

    /** Whether the caller keeps the answer (PartitionDataCache does); false by default. */
    public boolean shouldCache() {
        return false;
    }

    /** The HTTP answer of the request. */
    public abstract void onRawResponse(Object result);

    @Override
    public void onSuccess(Object result) {
        onRawResponse(result);
    }

    /** Logs the answer; subclasses read its body. */
    public void onResponse(HttpCallbackResult result) {
        Logger.log(serviceTag + ": " + serviceCall.serviceId + " answered " + result.first, true);
    }

    /** The request failed: the reason goes to the caller. */
    @Override
    public void onResult(String reason) {
        resultCallback.onFailure(reason);
    }
}
