package ic;

import preview.PreviewRequest;

/** The preview request an order screen keeps for its order (with the outcome of its cost report). */
public class QuoteData extends PreviewRequest {
}
