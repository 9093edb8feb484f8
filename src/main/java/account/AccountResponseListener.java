package account;

import messages.ApiError;

/** Gets the answer to an account request (the default trade account): the reply or why it failed. */
public interface AccountResponseListener {
    void onOk(ApiError reply);

    void onError(String errorMessage);
}
