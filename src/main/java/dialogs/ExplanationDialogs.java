package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.remote.CqeResponse;

import strings.StringUtils;

import zenralio.shared.activity.orders.OrderServiceSpec;

/**
 * A message dialog that adds the explanation of a service (CQE) once its answer arrives: the
 * answer's text under the message, and a button to its page when it has one. On failure only the
 * plain message stays. OK runs the completion.
 */
public class ExplanationDialogs extends BaseDialog {
    private final String m_message;
    private final OrderServiceSpec m_serviceSpec;
    private CqeResponse m_response;
    private boolean m_failed;

    public ExplanationDialogs(Activity owner, String message, OrderServiceSpec serviceSpec) {
        super(owner, 0, true, false, null);
        m_message = message;
        m_serviceSpec = serviceSpec;
        setMessage(message);
    }

    public static ExplanationDialogs create(Activity activity, String message, CqeResponse response, Runnable completion) {
        return create(activity, message, response, completion, null);
    }

    public static ExplanationDialogs create(Activity activity, String message, CqeResponse response, Runnable completion,
                                            OrderServiceSpec serviceSpec) {
        ExplanationDialogs dialog = new ExplanationDialogs(activity, message, serviceSpec);
        dialog.setPositiveButton(activity.getString(android.R.string.ok), completion);
        if (response != null) {
            dialog.setResponse(response);
        }
        return dialog;
    }

    /** The service's answer: its text goes under the message. */
    public void setResponse(CqeResponse response) {
        m_response = response;
        m_failed = false;
        update();
    }

    public void showCqeSuccess(CqeResponse response) {
        setResponse(response);
    }

    /** The service gave no answer: only the plain message is shown. */
    public void showFailure() {
        m_failed = true;
        update();
    }

    public void showCqeFailure() {
        showFailure();
    }

    public boolean isFailed() {
        return m_failed;
    }

    public OrderServiceSpec serviceSpec() {
        return m_serviceSpec;
    }

    private void update() {
        final CqeResponse r = m_failed ? null : m_response;
        if (r == null || StringUtils.isEmpty(r.getMessage())) {
            setMessage(m_message);
        } else {
            setMessage(StringUtils.isEmpty(m_message) ? r.getMessage() : m_message + "\n\n" + r.getMessage());
        }
        if (r != null && StringUtils.isNotEmpty(r.getUrl())) {
            final String text = StringUtils.isNotEmpty(r.getButtonText()) ? r.getButtonText() : r.getUrl();
            setNegativeButton(text, () -> getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(r.getUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        }
    }
}
