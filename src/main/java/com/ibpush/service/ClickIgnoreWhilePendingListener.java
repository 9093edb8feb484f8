package com.ibpush.service;

/**
 * Told about the state of the push connection (started, stopped, failed) as a short status text.
 */
public interface ClickIgnoreWhilePendingListener {
    void onPushStatus(String status);
}
