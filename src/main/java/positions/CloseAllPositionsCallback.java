package positions;

import orders.PreviewResponse;

/**
 * The close-all-positions screen, told about the server's answers.
 */
public interface CloseAllPositionsCallback {

    /** The preview (or cost report) answer arrived. */
    void processInitialResponse(PreviewResponse response);
}
