package zenralio.activity.contractdetails;

/**
 * A part of the contract details screen that opens screens of its own (the full-screen chart, an
 * order ticket): it is told when such a child screen opens or closes.
 */
public interface ContractDetailsListener {

    void childNavigation(boolean forward);
}
