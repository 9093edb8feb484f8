/*
 * Ties a portfolio screen's subscription lifecycle to a QuotesSubscriptionListener controller and
 * a refresh hourglass. Subscribing subscribes the controller, updates the hourglass and starts a
 * fee estimate request, then runs the superclass step. Unsubscribing runs the superclass step
 * first, then unsubscribes the controller and drops the web fragment. Bind and unbind act on the
 * bound BasePortfolioFragment's table before the superclass step. Resubscribe marks the request as
 * ignored when no usable fragment is bound, and still defers to the superclass.
 */
package zenralio.activity.portfolio;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ExpandedRowSubscription;
import zenralio.shared.activity.base.SubscriptionAwareController;

import app.bridge.SubscriptionManager;

import app.contracts2.ContractOpener;

import fees.FeeEstimateRequestTracker;

import java.util.List;

import portfolio.PortfolioPosition;

public abstract class BasePortfolioFragmentSubscription extends SubscriptionAwareController implements
    BasePortfolioSubscription {

  /**
   * Subscribed in onSubscribe and unsubscribed in both onUnsubscribe and onFragmentDestroyed; it
   * can be replaced through setPortfolioController.
   */
  public QuotesSubscriptionListener portfolioController;
  /**
   * Created with true as its first argument and a callback that finishes the current activity, if
   * there is one. The table adapter reaches it through getRefreshHandle to show progress during
   * slow sorts.
   */
  public final ActivityBaseHolder.HourglassState refreshHandle;
  /**
   * Set to null on unsubscribe, so getWebFragment returns null until setWebFragment is called
   * again.
   */
  public PortfolioWebFragment portfolioWebFragment;

  public BasePortfolioFragmentSubscription(QuotesSubscriptionListener controller,
      BaseSubscription.SubscriptionKey subKey) {

    super(subKey);
    this.refreshHandle = new ActivityBaseHolder.HourglassState(true, () -> finishActivity());

    // Registration with SubscriptionManager happens before the controller field is assigned.
    SubscriptionManager.register(this);
    this.portfolioController = controller;
  }

  public void openContractDetails(PortfolioPosition position, Runnable onActivityFinish) {
    Activity activity = activity();

    // Contract details need a FragmentActivity. Any other activity, including null, fails the
    // instanceof test and is only logged.
    if (activity instanceof FragmentActivity) {
      final ActivityBaseHolder.MdRequestHourglassState helper = new ActivityBaseHolder.MdRequestHourglassState();
      new ContractOpener().showPortfolioPosition(helper, (FragmentActivity) activity, position, onActivityFinish);
    } else {
      logger().err(".openContractDetails can't open contract details. Activity is not instance of FragmentActivity. Activity: " + activity);
    }
  }

  @Override
  public void onSubscribe() {
    this.portfolioController.subscribe();
    refreshView();

    logger().log(".onSubscribe", true);

    // A fee estimate request is started on every subscribe; onResult casts the result to a List
    // and hands it to onList.
    FeeEstimateRequestTracker.instance.request(new FeeEstimateRequestTracker.Callback() {
      @Override
      public void onError(String token) { }

      @Override
      public void onResult(final Object result) {
        onList((List) result);
      }

      public void onList(List result) { }
    });
    // The superclass step runs last here, after the controller is subscribed and the request is
    // started.
    super.onSubscribe();
  }

  @Override
  public void onUnsubscribe() {
    // The order is the reverse of onSubscribe: the superclass unsubscribes before the controller
    // does.
    super.onUnsubscribe();

    this.portfolioController.unsubscribe();

    portfolioWebFragment = null;
    refreshView();
    logger().log(".onUnsubscribe", true);
  }

  @Override
  public void resubscribe() {
    final BaseActivityCallbacks activity = this.getBoundFragment();
    // The request is marked ignored when there is no bound fragment, or when its getActivityIfSafe
    // returns null. super.resubscribe is called in every case.
    if (activity == null) {
      logger().log(
          "BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since no bound fragment", true);
      ignoreSubscribeRequest();
    } else {
      final Activity portfolioActivity = activity.getActivityIfSafe();
      if (portfolioActivity == null) {
        logger().log(
            "BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since fragment is not active", true);
        ignoreSubscribeRequest();
      }
    }

    super.resubscribe();
  }

  /**
   * Casts the callbacks to BasePortfolioFragment, so any other implementation throws
   * ClassCastException. The table is unbound before the superclass unbinds.
   */
  @Override
  public void unbind(final BaseActivityCallbacks activity) {
    ((BasePortfolioFragment)activity).unbindTable();
    super.unbind(activity);
  }

  /**
   * Binds the fragment's table first and then lets the superclass bind; the same
   * BasePortfolioFragment cast applies.
   */
  @Override
  public void bind(final BaseActivityCallbacks activity) {
    ((BasePortfolioFragment)activity).bindTable();
    super.bind(activity);
  }

  @Override
  public ExpandedRowSubscription getStateController() {
    // The subscription built by the subclass must be an ExpandedRowSubscription, or this cast
    // fails.
    return (ExpandedRowSubscription) getSubscription();
  }

  @Override
  public void onFragmentDestroyed(final BaseActivityCallbacks activity) {
    // The controller is unsubscribed on fragment destruction whether or not onUnsubscribe has
    // already done it.
    this.portfolioController.unsubscribe();
    super.onFragmentDestroyed(activity);
  }

  /**
   * Activity-level bind and unbind do nothing; this class does its work in the fragment-level bind
   * and unbind.
   */
  @Override
  public void bindActivity(final Activity activity) {
  }

  @Override
  public void unbindActivity(final Activity activity) {
  }

  @Override
  public ActivityBaseHolder.HourglassState getRefreshHandle() {
    return refreshHandle;
  }

  @Override
  public void refreshView() {
    // Refreshing the view here means updating the hourglass from refreshHandle.
    updateHourglass(refreshHandle);
  }

  public QuotesSubscriptionListener getPortfolioController() {
    return portfolioController;
  }

  public void setPortfolioController(final QuotesSubscriptionListener controller) {
    this.portfolioController = controller;
  }

  public PortfolioWebFragment getWebFragment() {
    return portfolioWebFragment;
  }

  public void setWebFragment(final PortfolioWebFragment fragment) {
    this.portfolioWebFragment = fragment;
  }

  /**
   * Runs from the hourglass callback and does nothing when no activity is attached.
   */
  private void finishActivity() {
    Activity activity = this.activity();
    if (activity != null) {
      activity.finish();
    }
  }

}
