package servicecall;

import service.http.ServiceProxy;

import utils.StringCallback;

/** The caller's side of a service request: its callback gets the answer or the failure's reason. */
public class ServiceResponseCallback extends ServiceProxy {
    public ServiceResponseCallback(StringCallback callback) {
        super(callback);
    }
}
