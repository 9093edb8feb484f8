/*
 * Collects per-request settings: three string slots (header, body, query), each held in a
 * DepositRequest, plus secure, cached and retry flags and a timeout. Setters return the same
 * instance so calls can be chained. DEFAULT is a single shared instance built with a null header.
 */
package app.request;

import app.model.DepositRequest;

public class RequestOptions {

    /**
     * Public fields and setters can change this shared instance, and any such change is seen by
     * every reader of DEFAULT.
     */
    public static final RequestOptions DEFAULT = new RequestOptions(null);

    public final DepositRequest header = new DepositRequest();
    public final DepositRequest body = new DepositRequest();
    public final DepositRequest query = new DepositRequest();
    public boolean secure;
    /**
     * Stays 0 until setTimeout is called; this class fixes no unit for it.
     */
    public long timeout;
    public boolean cached;
    public boolean retry;

    /**
     * Only the header is set here; body and query start with whatever a new DepositRequest holds.
     */
    public RequestOptions(String header) {
        this.header.set(header);
    }

    public RequestOptions setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getHeader() {
        return header.get();
    }

    public RequestOptions setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public boolean isRetry() {
        return retry;
    }

    /**
     * Whether the header slot counts as having a value is decided by DepositRequest.
     */
    public boolean hasHeader() {
        return header.hasValue();
    }

    public RequestOptions setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public boolean isCached() {
        return cached;
    }

    public long getTimeout() {
        return timeout;
    }

    public RequestOptions setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public RequestOptions setQuery(String query) {
        this.query.set(query);
        return this;
    }

    public String getQuery() {
        return query.get();
    }

    public RequestOptions setBody(String body) {
        this.body.set(body);
        return this;
    }

    public String getBody() {
        return body.get();
    }
}
