package app.orders.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.TwsApp;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import java.util.concurrent.atomic.AtomicBoolean;

public class OrdersTradesSubscription extends ActivityBaseHolder {
  /**
   * Set to true when an invalidation broadcast arrives while no fragment is attached. Nothing in
   * this class resets it.
   */
  public final AtomicBoolean invalidatedFlag = new AtomicBoolean(false);
  /**
   * With a fragment attached, the broadcast is ignored here.
   */
  public final BroadcastReceiver invalidateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final BaseActivityCallbacks fragment = getFragment();
      // Without an attached fragment, remember that the pages have to be invalidated
      if (fragment == null) {
        invalidatedFlagOf(OrdersTradesSubscription.this).set(true);
      }
    }
  };

  public OrdersTradesSubscription(BaseSubscription.SubscriptionKey key) {
    super(key);
    final LocalBroadcastManager receiver = LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext());
    // Registered in the constructor rather than onStart, so broadcasts still arrive while the
    // subscription is stopped.
    receiver.registerReceiver(invalidateReceiver, new IntentFilter("INVALIDATE_LORVAVIA_PAGES"));
  }

  public static AtomicBoolean invalidatedFlagOf(OrdersTradesSubscription subscription) {
    return subscription.invalidatedFlag;
  }

  @Override
  public void onStart() {
    // The receiver stays registered until the subscription is destroyed
  }

  @Override
  public void onStop() {
  }

  public AtomicBoolean getInvalidatedFlag() {
    return invalidatedFlag;
  }

  @Override
  public String loggerName() {
    return "OrdersTradesSubscription";
  }

  @Override
  public void onDestroy() {
    final LocalBroadcastManager receiver = LocalBroadcastManager.getInstance(TwsApp.getInstance().getApplicationContext());
    // Registration happens only in the constructor, so the receiver is unregistered only when the
    // subscription ends; while no fragment is attached it still sets the flag.
    receiver.unregisterReceiver(invalidateReceiver);
    super.onDestroy();
  }

}
