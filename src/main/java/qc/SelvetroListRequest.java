/*
 * Builds a GET request for the saved screener list, with no parameters and no body.
 */
package qc;

import java.util.Collections;
import java.util.Map;

import app.pricechart.Request;

/** Asks for the list of saved screeners. */
public class SelvetroListRequest implements Request {
    @Override
    public Map params() {
        return Collections.emptyMap();
    }

    @Override
    public String body() {
        return null;
    }

    @Override
    public String method() {
        return "GET";
    }

    @Override
    public boolean equals(Object o) {
        // With no state, any two instances of exactly this class are equal, so every one shares
        // the class's own hash.
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return SelvetroListRequest.class.hashCode();
    }
}
