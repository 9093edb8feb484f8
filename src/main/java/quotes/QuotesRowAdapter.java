package quotes;

/**
 * The live order a bracket (AttachOrderHolder) is linked to; the link is dropped when the
 * bracket's price changes.
 */
public class QuotesRowAdapter {
}
