/*
 * Request key that carries a numeric type, an optional value and a timeout next to the key string
 * inherited from RequestKeyBase. The factories fill either the key or the value after trimming.
 * Equality and hashing cover type, key and value but not the timeout, so keys that differ only in
 * timeout match.
 */
package app.format;

import request.RequestKeyBase;

import strings.StringUtils;

/**
 * RequestKey with timeout.
 */
public class TimedRequestKey extends RequestKeyBase {

    public int type;

    public String value;

    public long timeoutMillis = Long.MAX_VALUE;

    public TimedRequestKey() {
        this(1, null, null);
    }

    public TimedRequestKey(int type, String aKey, String value) {
        super(aKey);
        this.type = type;
        this.value = value;
    }

    /**
     * Trims and upper-cases the name into value and leaves key null; a null name passes through
     * notNull first. Example: " abc " gives value "ABC".
     */
    public static TimedRequestKey ofUpperCase(final String name) {
        return new TimedRequestKey(127, null, StringUtils.notNull(name).trim().toUpperCase());
    }

    public static TimedRequestKey ofType(final int type) {
        return new TimedRequestKey(type, null, null);
    }

    /**
     * Stores the trimmed text as the key and leaves value null.
     */
    public static TimedRequestKey ofValue(final String value) {
        return new TimedRequestKey(127, StringUtils.notNull(value).trim(), null);
    }

    public static TimedRequestKey empty() {
        return new TimedRequestKey();
    }

    /**
     * True for null, or when value and key are both empty and type is positive. empty() qualifies
     * with type 1, while a key of type 0 with no strings does not.
     */
    public static boolean isEmpty(final TimedRequestKey reqKey) {
        return (reqKey == null) ||
                StringUtils.isEmpty(reqKey.value) && StringUtils.isEmpty(reqKey.key) && (reqKey.type > 0);
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TimedRequestKey)) {
            return false;
        }

        TimedRequestKey key = (TimedRequestKey) o;
        if (type != key.type) {
            return false;
        }

        if (!StringUtils.areEqual(this.key, key.key)) {
            return false;
        }
        if (!StringUtils.areEqual(value, key.value)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Weights type, key and value by 37, 17 and 7, the same three fields that equals compares.
        return 37 * type
                + 17 * StringUtils.notNull(key).hashCode()
                + 7 * StringUtils.notNull(value).hashCode();
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /**
     * Returns this so a timeout can be chained onto a factory call, for example
     * ofType(3).setTimeoutMillis(5000).
     */
    public TimedRequestKey setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public int getType() {
        return type;
    }
}
