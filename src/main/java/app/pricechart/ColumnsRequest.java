/*
 * Describes a GET request for column definitions that sends its three boolean options as query
 * parameters and no body. Two requests are equal when all three options match, and hashCode uses
 * the same three values.
 */
package app.pricechart;

import java.util.Map;
import java.util.Objects;

public class ColumnsRequest implements Request {
    public final boolean includeBonds;
    public final boolean includeOptions;
    public final boolean mobileColumns;

    public ColumnsRequest(boolean includeBonds, boolean includeOptions, boolean mobileColumns) {
        this.includeBonds = includeBonds;
        this.includeOptions = includeOptions;
        this.mobileColumns = mobileColumns;
    }

    @Override
    public Map params() {
        // Each flag is sent as the text true or false, for example includeBonds=true,
        // includeOptions=false, mobileColumns=true.
        return QueryParams.of("includeBonds", Boolean.toString(this.includeBonds), "includeOptions", Boolean.toString(this.includeOptions), "mobileColumns", Boolean.toString(this.mobileColumns));
    }

    @Override
    public String body() {
        // A GET carries no body, so null is returned.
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
            ColumnsRequest that = (ColumnsRequest)another;
            if (this.includeBonds != that.includeBonds) {
                return false;
            } else {
                return this.includeOptions != that.includeOptions ? false : this.mobileColumns == that.mobileColumns;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.includeBonds, this.includeOptions, this.mobileColumns});
    }
}
