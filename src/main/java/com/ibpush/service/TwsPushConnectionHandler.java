package com.ibpush.service;

/**
 * The push connection as the application sees it: it can be stopped and asked for its status.
 */
public interface TwsPushConnectionHandler {

    String STATUS_ACTION = "status";

    void stop();

    /** Status text for the given action, e.g. {@link #STATUS_ACTION}. */
    String statusFor(String action);
}
