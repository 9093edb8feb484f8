package account;

import messages.ApiError;

/**
 * The allocation data (account groups and allocation profiles) a server reply carries.
 */
public class AllocationDataHolder {

    /** Separates the entries of an allocation list. */
    public static final String SEPARATOR = ";";

    public final ApiError source;

    public AllocationDataHolder(ApiError source) {
        this.source = source;
    }

    public ApiError getSource() {
        return source;
    }
}
