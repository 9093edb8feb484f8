/*
 * Shows one IA model. Once the view exists it binds to its IaPartitionFragmentSubscription and
 * asks it to load the model named in the arguments, or else the default account's id. The
 * subscription's data is then drawn by updateUI. The first updateUI that has both data and a view
 * puts a PortfolioFragment in the positions holder and starts an IaPortfolioSubscription for it;
 * that table lives until the view is destroyed.
 */
package zenralio.activity.partitions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.portfolio.ia.IaPartitionFragmentSubscription;
import app.portfolio.ia.IaPortfolioSubscription;
import app.resources.ids.StringIds;
import control.AppConfig;
import partition.cache.PartitionDataCache;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The IA model portfolio of the user's account (or of the model the arguments name): the model's
 * data that the partition subscription loads, and the account partition that the portfolio table
 * (IaPortfolioSubscription) follows while the page is shown.
 */
public class IaPartitionFragment extends ReadOnlyPartitionFragment {
    /**
     * Null until the first updateUI with data; once set, the positions table is not created again.
     */
    private IaPortfolioSubscription m_table;

    @Override
    public IaPartitionFragmentSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
        return new IaPartitionFragmentSubscription(null, key);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ia_partition_fragment, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        final IaPartitionFragmentSubscription subscription = getOrCreateSubscription();
        subscription.bind(this);
        // Null when there are no arguments or no model was put in them.
        final String model = getArguments() != null ? getArguments().getString(IaPartitionActivity.EXTRA_MODEL) : null;
        subscription.loadPartition(requireContext(), model != null ? model : AppConfig.instance().defaultAccount().getAccountId());
    }

    @Override
    public void updateUI() {
        final PartitionDataCache.PartitionData data = getSubscription().getPartitionData();
        // Nothing to show before the data has loaded or once the view is gone.
        if (data == null || getView() == null) {
            return;
        }
        if (m_table == null) {
            // the positions table, the host of the account partition's table
            final zenralio.activity.portfolio.PortfolioFragment positions = new zenralio.activity.portfolio.PortfolioFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.ia_partition_positions, positions).commit();
            // The table follows the account's partition, keyed account id, a dot, then the
            // partition id (account ACC with partition 7 gives "ACC.7").
            m_table = new IaPortfolioSubscription(positions, 0, 0, AppConfig.instance().defaultAccount().getAccountId() + "." + data.getId());
            // The table is tied to this page's subscription.
            m_table.setPartitionSubscription(getSubscription());
            m_table.subscribe(true);
        }
        ((TextView) findViewById(R.id.ia_partition_name)).setText(data.getName());
        ((TextView) findViewById(R.id.ia_partition_path)).setText(getString(StringIds.accountPartition) + " " + m_table.fallbackPath);
        ((TextView) findViewById(R.id.ia_partition_details)).setText(getString(R.string.ia_partition_details, data.getManagerName(),
                data.getFee(), data.getRiskScore(), data.getPositionCount(), data.getLastRebalance()));
    }

    @Override
    public void onDestroyViewGuarded() {
        super.onDestroyViewGuarded();
        // Unsubscribed and cleared, so a new view makes a new table.
        if (m_table != null) {
            m_table.unsubscribe(true);
            m_table = null;
        }
        // The subscription stops calling this page only after the table has been stopped.
        getSubscription().unbind(this);
    }
}
