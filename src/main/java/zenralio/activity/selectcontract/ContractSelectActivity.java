package zenralio.activity.selectcontract;

/**
 * The contract selection opened from a picked section (its derivatives, or a further choice);
 * a cancelled pick shows the last search again.
 */
public class ContractSelectActivity extends QueryContractActivity {

    /** Runs the last search again. */
    public void reload() {
        getSubscription().requery();
    }
}
