package app.pricechart;

import java.util.Objects;

/**
 * The selector of a factor-metadata request: the key (asset class or factor name) whose factors
 * are asked for.
 */
public class FactorMetadataParams {
    public final String selector;

    public FactorMetadataParams(String selector) {
        this.selector = selector;
    }

    /** The asset class key of the screener catalog (the selector). */
    public String getAssetClassKey() {
        return selector;
    }

    public String getSelector() {
        return selector;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        return another != null && getClass() == another.getClass()
                && Objects.equals(selector, ((FactorMetadataParams) another).selector);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(selector);
    }

    @Override
    public String toString() {
        return "FactorMetadataParams[" + selector + "]";
    }
}
