/*
 * Holds one partition's id, its loaded data and a visibility flag for a read-only partition
 * fragment. loadPartition asks PartitionDataCache for the data asynchronously. On success the data
 * is stored, and if the bound callbacks are a ReadOnlyPartitionFragment, its UI is refreshed on
 * the UI thread. onBind refreshes at once, so data loaded before binding still shows.
 * IaPortfolioSubscription reads the visibility flag when it builds ticker types.
 */
package app.portfolio.ia;

import android.content.Context;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.partitions.ReadOnlyPartitionFragment;
import zenralio.shared.activity.base.BaseSubscription;

import partition.cache.PartitionDataCache;

import lists.BaseListSubscription;
import lists.ListHost;

import utils.StringCallback;

public class IaPartitionFragmentSubscription extends BaseListSubscription {

	public String partitionId;

	public PartitionDataCache.PartitionData partitionData;

	/**
	 * Starts true and is flipped by toggleVisible. IaPortfolioSubscription adds this partition's
	 * own ticker types only while it is false.
	 */
	public boolean visible = true;

	public IaPartitionFragmentSubscription(
			final ListHost host, final BaseSubscription.SubscriptionKey key) {
		super(host, key);
	}

	public void loadPartition(final Context context, final String partitionId) {

		// The id is recorded before the request, so it is set even if the request fails. On error
		// only a log line is written and any earlier data stays.
		this.partitionId = partitionId;

		PartitionDataCache.INSTANCE.requestPartitionData(context, partitionId,
				new StringCallback() {

			@Override
			public void onError(String response) {
				IaPartitionFragmentSubscription.this.logger().err("IA Partition Data request failed. Reason: " + response);
			}

			@Override
			public void onSuccess(Object value) {
				applyPartitionData((PartitionDataCache.PartitionData) value);
			}

			public void applyPartitionData(PartitionDataCache.PartitionData partitionData) {
				assignPartitionData(IaPartitionFragmentSubscription.this, partitionData);

				// The callbacks are read when the response arrives, not when the request is made.
				final BaseActivityCallbacks callbacks = IaPartitionFragmentSubscription.this.getActivityCallbacks();

				if (callbacks instanceof ReadOnlyPartitionFragment) {
					final ReadOnlyPartitionFragment fragment = (ReadOnlyPartitionFragment) callbacks;
					// updateUI is posted through runOnUiThread, so the view work runs on the UI
					// thread whichever thread delivers the response.
					fragment.runOnUiThread(fragment::updateUI);
				}
			}
		});
	}

	@Override
	public void onBind(BaseActivityCallbacks callbacks) {
		super.onBind(callbacks);
		if (callbacks instanceof ReadOnlyPartitionFragment) {
			((ReadOnlyPartitionFragment) callbacks).updateUI();
		}
	}


	@Override
	public String loggerName() {
		return "IAPartitionFragmentSubscription";
	}

	public static void assignPartitionData(
			IaPartitionFragmentSubscription subscription, PartitionDataCache.PartitionData partitionData) {
		subscription.partitionData = partitionData;
	}

	public boolean isVisible() {
		return visible;
	}

	public PartitionDataCache.PartitionData getPartitionData() {
		return partitionData;
	}

	/**
	 * Sets id and data together without issuing a request, for callers that already hold the data.
	 */
	public void setPartition(final String id, final PartitionDataCache.PartitionData data) {
		this.partitionId = id;
		this.partitionData = data;
	}

	public void toggleVisible() {
		visible = !visible;
	}
}
