package com.connection.auth2;

/**
 * Kinds of session token: soft tokens kept by the app, the in-memory key, and Zenith keys that the
 * login message carries itself.
 */
public enum XYZSessionTokenType {
    SOFT(1, 0x1L),
    K_IN_MEMORY(2, 0x2L),
    ZENITH_KEY(3, 0x4L);

    public final int id;
    public final long xyzMask;

    XYZSessionTokenType(int id, long xyzMask) {
        this.id = id;
        this.xyzMask = xyzMask;
    }

    public int id() {
        return id;
    }

    public long xyzMaskId() {
        return xyzMask;
    }

    public boolean isZenith() {
        return this == ZENITH_KEY;
    }

    public boolean isSoft() {
        return this == SOFT || this == K_IN_MEMORY;
    }

    public static XYZSessionTokenType byId(int id) {
        for (XYZSessionTokenType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    public static XYZSessionTokenType byXyzMaskId(long mask) {
        for (XYZSessionTokenType t : values()) {
            if (t.xyzMask == mask) {
                return t;
            }
        }
        return null;
    }
}
