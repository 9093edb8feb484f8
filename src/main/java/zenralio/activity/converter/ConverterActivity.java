/*
 * Hosts ConverterFragment and builds the dialogs for its order flow. onCreateDialog maps dialog
 * ids to confirmation, error and order dialogs. Two of these run stored actions that either send
 * the subscription's orders directly or have the fragment transmit them in the saved order entry
 * mode. A title reset button resets the fragment, and static helpers build the launch intent
 * carrying the base currency id.
 */
package zenralio.activity.converter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.ResultCodes;

import dialogs.OrderDialogs;

public class ConverterActivity extends BaseSingleFragmentActivity<ConverterFragment> {

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public ConverterFragment createFragment() {
        Bundle b = getIntent().getExtras();
        ConverterFragment fragment = new ConverterFragment();
        fragment.setArguments(b);
        return fragment;

    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_converter;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);

        // fragment() is null-checked, so with no fragment the click does nothing.
        findViewById(R.id.reset).setOnClickListener(view -> {
            if (fragment() != null) fragment().reset();
        });
    }

    /**
     * Both actions look up fragment() only when they run, so they act on whichever fragment is
     * current at confirm time. FRAGMENT_ORDER_TRANSMITER also reads the order entry mode at that
     * moment.
     */
    private final Runnable FRAGMENT_ORDER_TRANSMITER = () -> fragment().transmitOrder(PersistentSettings.INSTANCE.getOrderEntryMode());
    private final Runnable ORDER_TRANSMITER = () -> fragment().getSubscription().sendOrders();

    @Override
    public Dialog onCreateDialog(final int id, Bundle args) {
        Dialog dialog = null;

        // Id 11 gives a cancelable confirmation that runs ORDER_TRANSMITER. Ids 13 and 16 come
        // from the fragment's subscription. Ids 91 and 94 come from OrderDialogs, with 94 using
        // FRAGMENT_ORDER_TRANSMITER as its callback.
        switch (id) {
            case 11:
                dialog = BaseUIUtil.createDialogRes(this, R.string.TRANSMIT_ORDER_CONFIRM, ORDER_TRANSMITER, null);
                dialog.setCancelable(true);
                break;
            case 13:
                dialog = fragment().getSubscription().createSubmitErrorDialog();
                break;
            case 91:
                dialog = OrderDialogs.createDialog(this, id);
                break;
            case 94:
                dialog = OrderDialogs.createDialogWithCallback(this, FRAGMENT_ORDER_TRANSMITER, null, true, id);
                break;
            case 16:
                dialog = fragment().getSubscription().createOrderConfirmDialog();
                break;
        }

        // Other ids, or a case that produced null, fall through to the base implementation.
        if (dialog == null) dialog = super.onCreateDialog(id, args);
        return dialog;
    }

    @Override
    public void onNavMenuClick(View view) {
        super.onBackPressed();
    }

    public static Intent getStartIntent(Context context, String baseCurrencyID) {
        final Intent i = new Intent(context, ConverterActivity.class);
        i.putExtra("zenralio.converter.fx_currency", baseCurrencyID);
        // With SINGLE_TOP and CLEAR_TOP, a converter already in the task is brought forward with
        // the activities above it cleared, and it receives the new intent instead of a second copy
        // being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Started for a result with ResultCodes.REQUEST_CODE, using the intent built above.
     */
    public static void startActivity(BaseActivity context, String baseCurrencyID) {
        final Intent intent = getStartIntent(context, baseCurrencyID);
        RoRwSwitchLogic2.startActivity(context, intent, ResultCodes.REQUEST_CODE);
    }

}
