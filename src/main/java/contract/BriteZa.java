package contract;

/**
 * The contract selector: what a pick from a search list asks to do with the user's watchlist.
 */
public class BriteZa {

    /** NONE opens the contract; ADD and REMOVE put it on or take it off the first watchlist. */
    public enum QuickAddToWatchlist {
        NONE,
        ADD,
        REMOVE
    }
}
