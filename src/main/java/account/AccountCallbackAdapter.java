package account;

import control.AppConfig;

import messages.ApiError;

/** Hands the reply to an account request to its listener: a reply that is an error goes to onError. */
public class AccountCallbackAdapter implements AppConfig.MessageHandler {
    private final AccountResponseListener m_listener;

    public AccountCallbackAdapter(AccountResponseListener listener) {
        m_listener = listener;
    }

    @Override
    public void onMessage(ApiError reply) {
        if (reply.isError()) {
            m_listener.onError(reply.errorText());
        } else {
            m_listener.onOk(reply);
        }
    }

    @Override
    public void onFailure(String reason) {
        m_listener.onError(reason);
    }
}
