package zenralio.activity.partitions;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.base.BaseSingleFragmentActivity;

/** The app's page of the IA portfolio (the account portal's portfolio section): its IaPartitionFragment. */
public class IaPartitionActivity extends BaseSingleFragmentActivity<IaPartitionFragment> {
    /** The IA model the page shows (the portal section's target "model:CODE"); none: the account's. */
    public static final String EXTRA_MODEL = "zenralio.activity.partitions.model";

    public static void open(Activity activity, String model) {
        activity.startActivity(new Intent(activity, IaPartitionActivity.class).putExtra(EXTRA_MODEL, model));
    }

    @Override
    public IaPartitionFragment createFragment() {
        final IaPartitionFragment fragment = new IaPartitionFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
