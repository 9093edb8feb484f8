package com.connection.auth2;

import z8.Payload;
import z8.PayloadBase;

/**
 * Wraps received auth bytes as a payload.
 */
public final class PayloadWrapper {

    private PayloadWrapper() {
    }

    public static Payload wrap(byte[] data) {
        return PayloadBase.create(data);
    }
}
