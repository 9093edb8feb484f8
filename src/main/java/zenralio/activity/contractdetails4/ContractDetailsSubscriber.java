package zenralio.activity.contractdetails4;

/**
 * A native section of the contract details screen as its subscription sees it while bound: it
 * gets the record's changes (RecordFragmentBinder) and finds the screen's other sections through
 * subscriptionManager().
 */
public interface ContractDetailsSubscriber extends ContractDetails4Fragment {
}
