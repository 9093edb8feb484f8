package callbacks;

import java.util.List;

/** The answer to a list request: the list, or an error text, or a service error code. */
public interface Disclosure {
    void onError(String error);

    void onLoaded(int status, List list);

    void onServiceError(int serviceError);
}
