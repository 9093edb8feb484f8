package zenralio.activity.partitions;

import app.portfolio.ia.IaPartitionFragmentSubscription;

import zenralio.activity.base.BaseFragment;

/**
 * The page of one read-only partition (an IA model portfolio): it shows the partition data that
 * its IaPartitionFragmentSubscription loads.
 */
public abstract class ReadOnlyPartitionFragment extends BaseFragment<IaPartitionFragmentSubscription> {

    /** Shows the subscription's partition data (called on the UI thread). */
    public abstract void updateUI();
}
