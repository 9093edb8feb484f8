package com.connection.auth2;

/**
 * Told when the login session changes state.
 */
public interface StateListener {

    void onStateChanged(int oldState, int newState);
}
