package control;

/**
 * The default size of an order when the ticket has both a suggested quantity and a suggested amount.
 */
public final class QuantityCalculator {
    private QuantityCalculator() {
    }

    /**
     * A sell takes the suggested quantity (the size the ticket was opened with, e.g. what is held); a buy
     * takes the suggested amount (the size the order rules suggest).
     */
    public static Double calculate(char side, Double quantity, Double amount) {
        return side == 'S' ? quantity : amount;
    }
}
