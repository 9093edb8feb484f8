/*
 * Base AsyncRoAccessListener that logs access errors and unrecognized messages through Logger and
 * returns -1 from getRetryDelay; subclasses override what they need.
 */
package login;

import utils.Logger;

public abstract class AsyncRoAccessHandler implements AsyncRoAccessListener {

    @Override
    public void onAccessError(String errorMsg) {
        Logger.logErrorLine("Async RO Access error:" + errorMsg);
    }

    @Override
    public void onUnrecognizedMessage(String message) {
        Logger.logErrorLine("Async RO Access error: message not recoginzed");
    }

    @Override
    public long getRetryDelay() {
        return -1;
    }

}
