/*
 * Implements the order entry page contract by forwarding almost every call to the
 * BaseOrderEditFragment it wraps. Subclasses supply getSubscription, which getPreviewRequest and
 * getOrder read; getOrderRules and isLoading instead go through the fragment's own subscription
 * accessors. The snapshotListener field turns funds records into
 * fragment.updateUiFromUnderlyingRecord calls, and the fragment itself serves as the buying-power
 * source. setOrder hands position data to BaseTwsPlatform.post, which calls storeOrder to write it
 * into the fragment's data holder.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import zenralio.shared.app.BaseTwsPlatform;

import app.contracts.select.ContractSelectedParcelable;

import control.Record;

import orders.Order;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.PositionDataHolder;

import preview.PreviewRequest;

import control.RecordListener;

public abstract class OrderEditDelegate implements OrderEntryPage {

    /**
     * Every delegated call goes through this fragment, which is set once in the constructor.
     */
    public final BaseOrderEditFragment<? extends BaseOrderActivity, ?> fragment;

    /**
     * getFundsSource hands this listener out, so funds records reach the fragment's UI update
     * method.
     */
    public final RecordListener snapshotListener = new RecordListener() {
        @Override
        public void updateFromRecord(Record record) {
            fragment.updateUiFromUnderlyingRecord(record);
        }
    };

    public OrderEditDelegate(BaseOrderEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * May return null, and every caller in this class checks for that before using the result.
     */
    public abstract BaseOrderActivity getSubscription();

    @Override
    public OrderRulesResponse getOrderRules() {
        // Unlike getPreviewRequest and getOrder, this reads rules through the fragment's
        // getOrCreateSubscription rather than this delegate's getSubscription.
        return fragment.<BaseOrderActivity>getOrCreateSubscription().getOrderRules();
    }

    @Override
    public boolean isDataDelayed() {
        return fragment.isDataDelayed();
    }

    public BaseOrderEditFragment getFragment() {
        return fragment;
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }

    public boolean isEditing() {
        return fragment.isEditMode();
    }

    @Override
    public char side() {
        return fragment.side();
    }

    @Override
    public String orderOrigin() {
        return fragment.orderOrigin();
    }

    @Override
    public boolean isClosePosition() {
        return fragment.isClosePosition();
    }

    @Override
    public boolean isCloseSide() {
        return fragment.isCloseSide();
    }

    @Override
    public void processIbalgoConfig() {
        fragment.processIbalgoConfig();
    }

    @Override
    public void processIbalgoParameters() {
        fragment.processIbalgoParameters();
    }

    @Override
    public Record getRecord() {
        return fragment.record();
    }

    @Override
    public Record getRecordOrSnapshot() {
        return fragment.getRecordOrSnapshot();
    }

    @Override
    public Record resolveRecord() {
        return fragment.resolveRecord();
    }

    @Override
    public boolean isOvernight() {
        return fragment.isOvernight();
    }

    @Override
    public PreviewRequest getPreviewRequest() {
        BaseOrderActivity subscription=getSubscription();
        // Without a subscription there is no preview request, and null is returned.
        return subscription!=null?subscription.getQuoteData():null;
    }

    @Override
    public ContractSelectedParcelable getPreviousData() {
        // This local variable shadows the field, and null is returned when there is no fragment,
        // no arguments, or nothing stored under the key.
        Fragment fragment = getFragment();
        if (fragment != null) {
            Bundle arguments = fragment.getArguments();
            if (arguments != null) {
                return arguments.getParcelable("zenralio.contractdetails.data.previous");
            }
        }
        return null;
    }

    @Override
    public Activity getActivityIfSafe() {
        return fragment.getActivityIfSafe();
    }

    @Override
    public RecordListener getQuoteSnapshot() {
        // The three record sources differ: quotes come from the fragment's snapshot listenable,
        // buying power from the fragment itself, and funds from snapshotListener.
        return fragment.snapshotListenable();
    }

    @Override
    public RecordListener getBuyingPowerSource() {
        return fragment;
    }

    @Override
    public RecordListener getFundsSource() {
        return snapshotListener;
    }

    @Override
    public BaseOrderEditFragment.EUCostsDownloadManagerMediator getEuCostsMediator() {
        return fragment.downloadManagerMediator();
    }

    @Override
    public void onOrderSubmitted(Activity activity, Long id, String message) {
        fragment.onOrderSubmitted(activity, id, message);
    }

    @Override
    public boolean isLoading() {
        // Reads the fragment's subscription rather than this delegate's getSubscription, and it
        // counts as loading only when that subscription exists and is busy.
        BaseOrderActivity subscription = fragment.getSubscription();
        return subscription != null && subscription.isBusy();
    }

    @Override
    public void applyRulesType(OrderRulesType rulesType) {
        fragment.requestSecondaryRules(rulesType, false);
    }

    @Override
    public View findViewById(int viewId) {
        return fragment.findViewById(viewId);
    }

    @Override
    public Order getOrderKey() {
        BaseOrderEntryDataHolder holder = fragment.dataHolder();
        // Returns null when the fragment has no data holder yet.
        return holder != null ? holder.getCurrentOrder() : null;
    }

    @Override
    public void processOrderRules(OrderRulesResponse response, char side) {
        fragment.processOrderRules(response, side);
    }

    @Override
    public void requestOvernightTradingSchedule() {
        fragment.requestOvernightTradingSchedule();
    }

    @Override
    public void showAccountNotSelectedDialog() {
        fragment.showAccountNotSelectedDialog();
    }

    @Override
    public ActivityResultLauncher registerForActivityResult(ActivityResultCallback callback) {
        // AndroidX allows this registration only before the fragment reaches the started state, so
        // callers must register during setup.
        return fragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    @Override
    public void requestOrderPreviewWithIbkrEuCostReport() {
        fragment.requestOrderPreviewWithIbkrEuCostReport();
    }

    @Override
    public void showOcaRemoveDialog() {
        fragment.showOcaRemoveDialog();
    }

    @Override
    public void showOrderConditionsRemoveDialog() {
        fragment.showOrderConditionsRemoveDialog();
    }

    @Override
    public void setOrder(PositionDataHolder order) {
        // The store is handed to BaseTwsPlatform.post instead of running inline, so it is not
        // guaranteed to have happened when setOrder returns.
        BaseTwsPlatform.post(() -> storeOrder(order));
    }

    /**
     * Final, so subclasses cannot change how position data is stored, and the data is dropped when
     * the fragment has no data holder.
     */
    public final void storeOrder(PositionDataHolder order) {
        BaseOrderEntryDataHolder holder = fragment.dataHolder();
        if (holder != null) {
            holder.setPositionData(order);
        }
    }

    @Override
    public PositionDataHolder getOrder() {
        BaseOrderActivity subscription = getSubscription();
        // Each call goes to the subscription's createOrderHandler, and null is returned when there
        // is no subscription.
        return subscription != null ? subscription.createOrderHandler() : null;
    }
}
