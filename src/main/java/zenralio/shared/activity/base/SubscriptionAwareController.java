package zenralio.shared.activity.base;

import android.app.Activity;

import zenralio.activity.base.BaseActivityCallbacks;

/**
 * Forwards host lifecycle events to its subscription. Each forward is skipped while the
 * subscription is null.
 */
public abstract class SubscriptionAwareController extends ActivityBaseHolder {

    public SubscribableActivityState subscription;

    public SubscriptionAwareController(Activity activity) {
        super(activity);
        // createSubscription runs inside this constructor, before subclass field initializers, so
        // overrides must not rely on subclass fields.
        subscription = createSubscription();
    }

    public abstract SubscribableActivityState createSubscription();

    public SubscriptionAwareController(BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        subscription = createSubscriptionForKey(subscriptionKey);
    }

    /** Shows an error message on the bound screen; closing it leaves the current state. */
    public void showError(String message) {
        new MessageDialogHost().showMessage(message, dismissRunnable);
    }

    public SubscribableActivityState getSubscription() { return subscription;}
    public void setSubscription(SubscribableActivityState s) { subscription = s;}

    /**
     * The default ignores the key; override to build a subscription specific to the key.
     */
    public SubscribableActivityState createSubscriptionForKey(BaseSubscription.SubscriptionKey subscriptionKey) {
        return createSubscription();
    }

    /** The screen's activity is bound: onAttachActivity is the controller's hook for it. */
    @Override
    public void onActivityAttached(Activity activity) {
        onAttachActivity(activity);
    }

    public void onAttachActivity(Activity activity) {
        super.onActivityAttached(activity);
    }

    @Override
    public void onActivityDetached(Activity activity) {
        onDetachActivity(activity);
    }

    public void onDetachActivity(Activity activity) {
        super.onActivityDetached(activity);
    }

    /** The controller subscribed: onStartSubscription is its hook to start what it feeds. */
    @Override
    public void onStartSubscriptions() {
        super.onStartSubscriptions();
        onStartSubscription();
    }

    public void onStartSubscription() {
    }

    @Override
    public void onStopSubscriptions() {
        onStopSubscription();
        super.onStopSubscriptions();
    }

    public void onStopSubscription() {
    }

    /** A screen is bound: onAttachBase is the controller's hook for it. */
    @Override
    public void onBind(BaseActivityCallbacks callbacks) {
        onAttachBase(callbacks);
    }

    public void onAttachBase(BaseActivityCallbacks callbacks) {
        super.onBind(callbacks);
    }

    /** The controller subscribed: onStartWatching is its hook to watch what the screen shows. */
    @Override
    public void onSubscribe() {
        super.onSubscribe();
        onStartWatching();
    }

    public void onStartWatching() {
    }

    @Override
    public void onUnsubscribe() {
        onStopWatching();
        super.onUnsubscribe();
    }

    public void onStopWatching() {
    }

    @Override
    public void onHostCreated(BaseActivityCallbacks c) {
        if(subscription != null) subscription.onActivityCreated(c);
    }

    @Override
    public void onHostPaused(Activity activity) {
        if(subscription != null) subscription.onActivityPaused(activity);
    }

    @Override
    public void onHostResumed(Activity activity) {
        if(subscription != null) subscription.onActivityResumed(activity);
    }

    @Override
    public void onHostStopped() {
        // Stopping unsubscribes but keeps the key, so onHostStarted can subscribe again.
        if(subscription != null) subscription.stop();
    }
    @Override
    public void onHostDestroyed(BaseActivityCallbacks c) {
        if(subscription != null) subscription.onActivityDestroyed(c);
        Activity activity = c != null ? c.getActivity() : null;
        if (activity != null) onActivityDestroy(activity);
    }

    /** The host screen's activity is destroyed: what the controller set up on it goes. */
    public void onActivityDestroy(Activity activity) {
    }
    @Override
    public void onHostStarted() {
        if(subscription != null) subscription.start();
    }

}
