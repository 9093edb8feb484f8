package amc.table;

/** Where a list screen is: still loading, shown with rows, shown empty, or failed. */
public enum ListState {
    LOADING, LOADED, EMPTY, ERROR
}
