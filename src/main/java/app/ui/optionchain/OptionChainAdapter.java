package app.ui.optionchain;

/**
 * The table of the option chain as its host sees it.
 */
public interface OptionChainAdapter {
    /** Shows the rows again. */
    void update();
}
