/*
 * Describes a GET request with no body. Its only query parameter, selector, comes from the wrapped
 * FactorMetadataParams, which also drives hashing.
 */
package app.pricechart;

import java.util.Map;
import java.util.Objects;

public class SelectorRequest implements Request {
    public final FactorMetadataParams selector;

    public SelectorRequest(FactorMetadataParams selector) {
        this.selector = selector;
    }

    @Override
    public Map params() {
        // The map holds one entry keyed selector, with the value getSelector returns.
        return SingleParam.of("selector", this.selector.getSelector());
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
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else if (another != null && this.getClass() == another.getClass()) {
            SelectorRequest that = (SelectorRequest)another;
            // Two requests are equal exactly when their selectors are equal by the selector's own
            // equals.
            return this.selector.equals(that.selector);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.selector});
    }
}
