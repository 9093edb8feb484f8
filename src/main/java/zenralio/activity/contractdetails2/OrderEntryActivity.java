package zenralio.activity.contractdetails2;

/**
 * The contract details screen with its order entry, as its sections see it: an order ticket screen
 * (its fields' host) and the host of its contract details sections.
 */
public interface OrderEntryActivity extends zenralio.shared.activity.orders.OrderEntryActivity, ContractDetailsHost {
}
