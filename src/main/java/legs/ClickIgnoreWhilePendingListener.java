package legs;

import portfolio.PortfolioPosition;

/**
 * A row of the positions table that stands for a position (or one leg of it): a tap on it opens
 * the position's contract (PortfolioTableAdapter.onLegClick).
 */
public interface ClickIgnoreWhilePendingListener {

    /** @return the position of the row; null when the row has none (the tap is ignored). */
    PortfolioPosition getPosition();
}
