package app.ui.optionchain;

/**
 * Told when a selected leg changes, so the net price of the legs is shown again.
 */
public interface OptionChainListener {
    void refresh();
}
