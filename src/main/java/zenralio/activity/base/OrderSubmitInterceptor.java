/*
 * One-shot interceptor that reacts to the command id "d". It detaches itself from the session
 * interceptor hub and writes a fixed error id, code 0 and text into a builder obtained from the
 * error. It then delivers the error through the hub and shows a toast on the UI thread.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.widget.Toast;

import messages.ApiError;
import api.OrderRequestBuilder;

import control.AppConfig;

import app.brarovia.FieldTags;

import interceptors.InterceptorHub;

public class OrderSubmitInterceptor implements InterceptorHub.Interceptor {

    private final Activity activity;

    public OrderSubmitInterceptor(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean intercept(String iapiCmdId, String url, ApiError error) {
        // Returns true for "d" and null for any other command id. Removing itself first means this
        // instance acts on only one "d" command.
        if ("d".equals(iapiCmdId)) {
            AppConfig.getInstance().getSession().getInterceptorHub().removeInterceptor(this);
            OrderRequestBuilder errorRequest = error.toBuilder();
            errorRequest.putString(FieldTags.ERROR_ID.key(), "order_cannot_be_created");
            errorRequest.putLong(FieldTags.ERROR_CODE.key(), 0L);
            errorRequest.putString(FieldTags.ERROR_TEXT.key(), "There is not enough funds to place the order.");
            AppConfig.getInstance().getSession().getInterceptorHub().deliver(error);
            activity.runOnUiThread(() -> Toast.makeText(activity, "Order Entry submit response intercepted.", Toast.LENGTH_SHORT).show());
            return true;
        }
        return null;
    }
}
