/*
 * Base for order-entry and order-edit screens that host a fragment of type U and show child orders
 * through the parent class. It reads the order side from the fragment, falling back to the
 * launching intent. It forwards overnight-trading actions to that fragment. Every activity started
 * through startActivity or startActivityForResult is tagged with the subscription counter this
 * screen was launched with.
 */
package zenralio.activity.orders;

import android.content.Intent;

import androidx.annotation.Nullable;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.OrderEditCallbacks;

import control.PositionEventType;

public abstract class BaseOrderEditActivity<T extends BaseSubscription, U extends BaseOrderEditFragment>
		extends BaseWitchChildOrdersActivity<T,U> implements OrderEditCallbacks
{
	public abstract void invokeFullSearch(@Nullable final String query);

	public void invokeFullSearch()
	{
		invokeFullSearch(null);
	}

	/**
	 * Uses the fragment's side when PositionEventType recognises it. Otherwise it uses the
	 * launching intent's "orderSide" extra, and 'B' when that extra or the intent is missing. With
	 * no fragment, code 0 is what gets checked.
	 */
	public char getSide()
	{
		final U fragment = fragment();
		final char sideCode = (fragment != null) ? fragment.side() : 0;
		return (PositionEventType.fromCode(sideCode) == PositionEventType.UNKNOWN)
				? (
				(getIntent() != null)
						? getIntent().getCharExtra("zenralio.act.contractdetails.orderSide", 'B')
						: 'B')
								: sideCode;
	}

	@Override
	public void switchToOvernightTrading()
	{
		final U fragment = fragment();
		if (fragment != null)
			fragment.switchToOvernightTrading();
	}

	public void hideAndSuppressOvernightTradingAd()
	{
		final U fragment = fragment();
		if (fragment != null)
			fragment.hideAndSuppressOvernightTradingAd();
	}

	@Override
	public boolean allowSmsToLorvaViaAds()
	{
		return false;
	}

	@Override
	public boolean supportsTheming() {
		return true;
	}

	/**
	 * Passes the subscription counter this Activity was started with, together with this Activity's class name, on to the given Intent.
	 *
	 * @param intent   The Intent about to be started from this Activity.
	 */
	public void insertMineSubscriptionId(final Intent intent)
	{
		final int counter = getIntent().getIntExtra("zenralio.intent.counter", -1);
		// -1 is the "no counter" default, so a screen launched without one adds nothing to the
		// outgoing intent.
		if (counter != -1)
		{
			intent.putExtra("zenralio.intent.counter.class.name.delegate", this.getClass().getName());
			intent.putExtra("zenralio.intent.counter.delegate", counter);
		}
	}

	/**
	 * Both start overrides tag the intent before handing it to the framework, so every child
	 * screen started this way receives the delegate counter.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		insertMineSubscriptionId(intent);
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		insertMineSubscriptionId(intent);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startSearch() {
		invokeFullSearch();
	}
}
