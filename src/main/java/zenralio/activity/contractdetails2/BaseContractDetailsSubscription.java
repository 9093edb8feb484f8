/*
 * Keeps a contract record wired to an exit-strategy content controller for the life of a
 * subscription. onStart subscribes the content to the record, and onStop unsubscribes it while
 * keeping state, passing the pending refresh flag and then clearing it. For bonds and bills,
 * onStart also requests the contract details once, without the cache; the response stores the
 * details on the record, rebinds the content and sets dataLoaded. setContent must run before
 * onStart, onStop, onActivityDestroy or either bind method, because each of them dereferences
 * getContent().
 */
package zenralio.activity.contractdetails2;

import android.app.Activity;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscriptionAwareController;

import app.contracts2.ContractDetails;
import app.contracts2.GroupListener;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.Record;

import marketdata.ColumnIds;
import quotes.MktDataFields;
import marketdata.IntFlags;

import q7.ExitStrategyController;
import control.RecordListener;

import app.bridge.SubscriptionManager;

import strings.StringUtils;

import utils.Logger;

public abstract class BaseContractDetailsSubscription extends SubscriptionAwareController {

    /**
     * The record of this contract. Initialized when constructed
     */
    public final Record contractRecord;

    /**
     * Content of this subscription, set via {@link #setContent(ExitStrategyController)}.
     */
    public ExitStrategyController content;

    /**
     * Passed as the refresh flag to
     * {@link control.Record#unsubscribeKeepState(RecordListener, boolean)} in
     * {@link #onStop()}, and reset there.
     */
    public boolean refreshRequested;

    /**
     * Set once {@link #loadData} got a response.
     */
    public boolean dataLoaded = false;

    /**
     * Restores the section's saved state under the record's key when a section exists. It then
     * looks up any subscription already registered under this key. If that subscription holds a
     * different full record ref, it is marked unsubscribed and a warning is logged; one holding
     * the same record is left untouched.
     */
    public BaseContractDetailsSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Record contractRecord) {
        super(subscriptionKey);
        this.contractRecord = contractRecord;
        ChartActivity section = getSection();
        if (section != null)
            section.restoreState(contractRecord.getKey(), contractRecord);
        BaseContractDetailsSubscription data = (BaseContractDetailsSubscription) SubscriptionManager.getSubscription(
                getSubscriptionKey());
        if (data != null && !data.isSameRecord(contractRecord)) {
            data.setSubscribed(false);
            Logger.warn("BaseContractDetailsSubscription subscription with same key but different record found!");
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Clears the listener set by the bind methods, so the content no longer reports to a
        // listener tied to the destroyed activity.
        activity.removeDialog(40);
        getContent().setTarget(null);
        super.onActivityDestroy(activity);
    }

    @Override
    public void onStart() {
        getContractRecord().subscribeInternal(getContent(), true);
        super.onStart();
        // Because dataLoaded stays true once either callback in loadData fires, the details
        // request repeats on later starts only until a response arrives; other security types
        // never load here.
        if (SecurityType.isBondOrBill(SecurityType.fromCode(getContractRecord().getSecurityType())) && !dataLoaded)
            loadData();
    }

    @Override
    public void onStop() {
        // The flag is reset right after use, so a refresh request affects only the next stop.
        getContractRecord().unsubscribeKeepState(getContent(), refreshRequested);
        refreshRequested = false;
        super.onStop();
    }

    @Override
    public void onVisibilityChanged(final boolean isActivityVisible) {
        // Only the change to visible triggers a configuration refresh; becoming hidden does
        // nothing.
        if (isActivityVisible)
            AppConfig.getInstance().refreshConfiguration();
    }

    public void setContent(ExitStrategyController content) {
        this.content = content;
    }

    public ChartActivity getSection() {
        // Casts whatever getSubscription returns, so it fails if that object is not a
        // ChartActivity.
        return (ChartActivity) getSubscription();
    }

    /**
     * Binds the activity, then points the content at the listener before binding the record.
     * bindContentToView does the same against a view instead of an activity.
     */
    public void bindContentToActivity(Activity activity, RecordListener listener) {
        super.bindActivity(activity);
        getContent().setTarget(listener);
        getContent().bindRecord(getContractRecord());
    }

    public void bindContentToView(BaseActivityCallbacks view, RecordListener listener) {
        super.bind(view);
        getContent().setTarget(listener);
        getContent().bindRecord(getContractRecord());
    }

    public Record getContractRecord() {
        return contractRecord;
    }

    public boolean isSameRecord(Record record) {
        // Two subscriptions count as the same record when their full record refs are equal by
        // StringUtils.isEqual.
        return StringUtils.isEqual(contractRecord.getFullRecordRef(), record.getFullRecordRef());
    }

    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }

    public ExitStrategyController getContent() {
        return content;
    }

    @Override
    public void onHostPaused(Activity activity) {
        ChartActivity section = getSection();
        // Releases the section's resources whenever the host pauses; the constructor's
        // restoreState brings its state back for a new instance.
        if (section != null)
            section.release();
        super.onHostPaused(activity);
    }

    /**
     * Requests only the BOND_DETAILS column fields. onGroup stores the details on the record and
     * rebinds the content so it sees them. onName marks the data loaded without storing anything,
     * which also stops further loads from onStart.
     */
    public final void loadData() {
        GroupListener groupListener = new GroupListener() {
            @Override
            public void onGroup(ContractDetails data) {
                getContractRecord().setContractDetails(data);
                getContentOf(BaseContractDetailsSubscription.this).bindRecord(getContractRecord());
                setDataLoaded(BaseContractDetailsSubscription.this, true);
            }

            @Override
            public void onName(String name) {
                setDataLoaded(BaseContractDetailsSubscription.this, true);
            }
        };
        getContractRecord().requestDetailsNoCache(groupListener,
                MktDataFields.encode(MktDataFields.of(new IntFlags(ColumnIds.BOND_DETAILS))));
    }

    /**
     * Static accessor used by the anonymous listener in loadData.
     */
    public static ExitStrategyController getContentOf(BaseContractDetailsSubscription subscription){
        return subscription.getContent();
    }

    public static void setDataLoaded(BaseContractDetailsSubscription subscription, boolean dataLoaded) {
        subscription.dataLoaded = dataLoaded;
    }
}
