package probability;

/**
 * The server's estimate of the chance that the market reaches a price (exit strategy brackets).
 */
public class PriceProbability {
    public final double price;
    public final double probability;

    public PriceProbability(double price, double probability) {
        this.price = price;
        this.probability = probability;
    }
}
