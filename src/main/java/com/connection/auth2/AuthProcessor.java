package com.connection.auth2;

/**
 * Runs the answer to one server challenge; complete once the answer was sent or given up.
 */
public class AuthProcessor {

    public volatile boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    public void complete() {
        completed = true;
    }
}
