/*
 * Declares what an option chain screen offers to its helpers: lifecycle and loading control,
 * access to its activity, adapter, combo subscription, page tracker and the quote and market
 * record listeners, and actions for selection, detail views and order submission. RecordHeaderRow,
 * for example, reaches the combo state through getSubscription and forwards clicks through
 * onRowClicked.
 */
package app.ui.optionchain;

import android.app.Activity;
import android.view.View;

import app.contracts.OptionChainLegData;
import app.contracts2.OptionRight;
import control.RecordListener;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.ui.PageFlipper;
import utils.ExpiryData;

import java.util.List;

public abstract interface OptionChainView
{

	public abstract boolean isEnabled();

	public abstract boolean isValid(String paramString);

	public abstract void bindQuotes(ExpiryData paramExpiryData1, ExpiryData paramExpiryData2, ExpiryData paramExpiryData3, ExpiryData paramExpiryData4);

	public abstract void clearSelection();

	public abstract void close();

	public abstract void dismiss();

	public abstract Activity getActivity();

	public abstract OptionChainAdapter getAdapter();

	public abstract PageFlipper getProgressView();

	public abstract RecordListener getQuoteListener();

	public abstract ComboState getSubscription();

	public abstract void hideLoading();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void openDetail(ExpiryData paramExpiryData);

	public abstract PageTracker pageTracker();

	public abstract void reset();

	/**
	 * RecordHeaderRow passes record updates through here to change its views, so implementations
	 * must run the Runnable on the UI thread.
	 */
	public abstract void runOnUiThread(Runnable paramRunnable);

	public abstract void selectAll();

	public abstract void setTitle(String paramString);

	public abstract void setVisible(boolean paramBoolean);

	public abstract boolean submitOrder(OptionChainLegData paramOptionChainLegData, OptionRight paramOptionRight, String paramString, boolean paramBoolean);

	public abstract void onRowClicked();

	public abstract void showLegDetails(LegDetailsRequest paramLegDetailsRequest, List paramList);

	public abstract void showLoading();

	public abstract void showMessage(String paramString);

	public abstract View findViewById(int paramInt);

	public abstract RecordListener getMarketListener();

	public abstract void refreshView();
}
