package app.remote;

import java.io.IOException;
import java.io.InputStream;

import utils.StringCallback;

/**
 * Handler for HTTP request results
 */
public interface ResponseHandler extends StringCallback {

    /**
     * Implement for response checking
     * @param response URL request response as a string
     * @return true if the response is valid
     */
    boolean isValid(String response);

    /**
     * Checks if handler want to retry request
     * @return boolean
     */
    default boolean isRetryable() {
        // A handler does not retry a failed request unless it overrides this.
        return false;
    }

    /** Implement for raw input stream response processing
     * @param input response input stream
     * @return response data as string
     */
    default String parseStream(InputStream input) throws IOException {
        // The default returns null. Handlers that read the raw stream must override this.
        return null;
    }


}
