package sorting;

import android.content.Context;

/** How a table sorts its rows. */
public abstract class SortingModel {
    protected SortingModel(Context context) {
    }
}
