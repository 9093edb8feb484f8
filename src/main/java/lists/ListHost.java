package lists;

/**
 * The screen that shows a list subscription's rows (the positions table of a portfolio page, a
 * partition page).
 */
public interface ListHost {
}
