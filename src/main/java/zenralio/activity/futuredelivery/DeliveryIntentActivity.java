package zenralio.activity.futuredelivery;

import zenralio.activity.melneno.WebDrivenFragmentActivity;

/**
 * The futures delivery intent page (a page of the web-app host): the user states which expiring
 * futures positions they intend to deliver.
 */
public class DeliveryIntentActivity extends WebDrivenFragmentActivity<DeliveryIntentFragment> {

    @Override
    public DeliveryIntentFragment createFragment() {
        DeliveryIntentFragment fragment = new DeliveryIntentFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean isNavigationRoot() {
        return getIntent().getBooleanExtra("open_in_root", false);
    }
}
