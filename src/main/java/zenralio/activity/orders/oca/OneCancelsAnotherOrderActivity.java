package zenralio.activity.orders.oca;

import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.base.BaseSingleFragmentActivity;

/**
 * The one-cancels-another screen: the staged group's orders (OneCancelsAnotherOrderFragment),
 * opened by the ticket's OCA controller for a result (ResultCodes.OCA_DONE); the intent's extras
 * (the contract kinds the group may take) are the fragment's arguments.
 */
public class OneCancelsAnotherOrderActivity extends BaseSingleFragmentActivity<OneCancelsAnotherOrderFragment> {

    @Override
    public OneCancelsAnotherOrderFragment createFragment() {
        Bundle args = getIntent().getExtras();
        OneCancelsAnotherOrderFragment fragment = new OneCancelsAnotherOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The group's order tickets (through the contract search, or to edit one) each get a counter of
     * their own, so each keeps its own subscription beside the ticket of the group's first order.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra(INTENT_COUNTER, zenralio.activity.base.PageActivity.nextId());
        super.startActivity(intent);
    }
}
