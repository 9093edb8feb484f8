package zenralio.impact.contractdetails3.sections;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.ContractOrdersFragment;

/** Base of the contract details fragments that show the contract's live orders table. */
public abstract class BaseContractDetailsOrdersFragment<T extends BaseSubscription> extends ContractOrdersFragment<T> {
}
