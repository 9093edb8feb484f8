/*
 * Builds a bodiless GET request for one saved screener, sending its name as the single parameter.
 */
package qc;

import java.util.Map;
import java.util.Objects;

import app.pricechart.Request;
import app.pricechart.SingleParam;

/** Asks for the details of one saved screener. */
public class ScreenerDetailsRequest implements Request {
    private final String name;

    public ScreenerDetailsRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Map params() {
        return SingleParam.of("name", name);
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
        // Equality needs the exact same class, so a subclass never equals this one; Objects.equals
        // lets two null names match, and hashCode agrees by hashing the name alone.
        return o != null && o.getClass() == getClass() && Objects.equals(name, ((ScreenerDetailsRequest) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
