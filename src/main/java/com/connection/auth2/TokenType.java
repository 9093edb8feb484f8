package com.connection.auth2;

/** Which stored token a logout clears: the default (login) token or the session token (ST). */
public enum TokenType {
    DEFAULT,
    ST
}
