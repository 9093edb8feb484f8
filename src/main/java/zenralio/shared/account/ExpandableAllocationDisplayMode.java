package zenralio.shared.account;

/**
 * Where an account chooser shows the accounts and allocation groups: as the screen's primary
 * chooser, or as the primary chooser of an order being placed.
 */
public enum ExpandableAllocationDisplayMode {
    PRIMARY_CHOOSER,
    PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT
}
