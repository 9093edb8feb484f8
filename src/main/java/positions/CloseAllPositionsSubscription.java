package positions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import control.AppConfig;
import dialogs.CapErrorDialog;
import messages.ApiError;
import messages.MessageType;
import orders.OrderMessages;
import orders.PreviewResponse;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The state of the close-all-positions screen: sends its messages to the server and handles the
 * answers. A preview or cost report answer goes to the screen (CloseAllPositionsCallback); a
 * refusal is shown in the error dialog (113); a submitted close-all closes the screen.
 */
public class CloseAllPositionsSubscription extends ActivityBaseHolder {

    public static final int ERROR_DIALOG = 113;
    public static final String ERROR_MESSAGE = "cap_error_message";

    private volatile PreviewResponse m_previewResponse;
    private volatile PreviewResponse m_lastResponse;
    private boolean m_costReportPending;

    public CloseAllPositionsSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /** The last preview or cost report answer; null until one arrived. */
    public PreviewResponse previewResponse() {
        return m_previewResponse;
    }

    /** The last answer of any kind (a submit included). */
    public PreviewResponse lastResponse() {
        return m_lastResponse;
    }

    public boolean isCostReportPending() {
        return m_costReportPending;
    }

    public void setCostReportPending(boolean pending) {
        m_costReportPending = pending;
    }

    /** The screen's toolbar menu has no items of its own. */
    public Dialog createPopupMenuDialog() {
        return null;
    }

    public Dialog createErrorDialog(Activity activity, Bundle args) {
        return new CapErrorDialog(activity, ERROR_DIALOG);
    }

    public String sendMessage(MessageType message) {
        return AppConfig.instance().sendRequest(message, new AppConfig.MessageHandler() {
            @Override
            public void onMessage(ApiError reply) {
                onResponse(new PreviewResponse(reply));
            }

            @Override
            public void onFailure(String reason) {
                showError(reason);
            }
        });
    }

    void onResponse(final PreviewResponse response) {
        m_lastResponse = response;
        if (OrderMessages.KIND_SUBMIT.equals(response.getKind())) {
            runOnUiThread(() -> {
                final Activity activity = activity();
                if (activity != null) {
                    activity.finish();
                }
            });
            return;
        }
        m_previewResponse = response;
        runOnUiThread(() -> {
            final Activity activity = activity();
            if (activity instanceof CloseAllPositionsCallback) {
                ((CloseAllPositionsCallback) activity).processInitialResponse(response);
            }
        });
    }

    @SuppressWarnings("deprecation")
    void showError(final String message) {
        runOnUiThread(() -> {
            final Activity activity = activity();
            if (activity != null && !activity.isFinishing()) {
                final Bundle args = new Bundle();
                args.putString(ERROR_MESSAGE, message);
                activity.showDialog(ERROR_DIALOG, args);
            }
        });
    }

    @Override
    public String loggerName() {
        return "CloseAllPositionsSubscription";
    }
}
