package com.connection.connect;

/**
 * Why a connection to the trading server is opened: the first login, a relogin after a drop, or a
 * read-only/read-write switch.
 */
public enum ConnectionType {
    LOGIN,
    RELOGIN,
    RECONNECT,
    RO_RW_SWITCH
}
