package ids;

import zenralio.app.R;

/**
 * Dimension resource ids used by the resource helpers.
 */
public final class DimensionIds {

    /** Value of an array entry that has none. */
    public static final int default_array_dimension = R.dimen.default_array_dimension;

    private DimensionIds() {
    }
}
