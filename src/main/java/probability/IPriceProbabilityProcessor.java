package probability;

import java.util.List;

/**
 * Receives the answer to a price probabilities request: one PriceProbability (or null) per price
 * asked for, in the order asked.
 */
public interface IPriceProbabilityProcessor {
    void fail(String message);

    void onProbabilities(List probabilities);
}
