package zenralio.shared.activity.base;

import android.app.Activity;

import zenralio.activity.base.BaseActivityCallbacks;

import common.LogWriter;
import strings.StringUtils;

import utils.Logger;
import utils.PrefixedLogger;

/**
 * Holds a key/value pair and is subscribed only between start and stop.
 */
public abstract class SubscribableActivityState {

    public Object key;
    public Object value;
    public boolean started;
    public boolean subscribed;



    /**
     * Built during construction, so getSubscriptionName must not depend on subclass fields, which
     * are still unset at that point.
     */
    public final LogWriter subscriptionKey =   new PrefixedLogger(getSubscriptionName() +"@" + hashCode());


    /** Subscribes on key without destroying existing state.
     *
     * If the same key is already there and this state is subscribed, it does not subscribe again and simply returns.
     * Subscribing only happens while started.
     * */
    public void subscribe(Object key, Object value) {

        // A null key is ignored, leaving the current key, value and subscription unchanged.
        if(key == null) {
            return;
        }


        // The same key while subscribed is a no-op, and the new value is not stored.
        if(StringUtils.equal(key, this.key)) {
            if(subscribed) {
                return;
            }
        }

        if(subscribed) {
            unsubscribe(this.key);
        }

        this.key = key;
        this.value = value;
        // When not started, key and value are only stored; the next start subscribes them.
        if(started) {
            subscribed = true;
            onSubscribe();
        }
    }


    //removes the subscription and sets subscribed = false; the key is kept
    public void unsubscribe(Object key) {

        doUnsubscribe(key, false);


    }

    /**
     * setToNull clears key and value even when not subscribed. A key mismatch is only logged;
     * onUnsubscribe still runs and subscribed becomes false.
     */
    public void doUnsubscribe(Object key, boolean setToNull) {



        if(setToNull) {

            this.key = null;
            this.value = null;
        }


        if(subscribed == false) return;

        if(setToNull == false && StringUtils.equal(key, this.key) == false) {
            Logger.err("Attempt to unsubscribe with wrong key! Curr:" + this.key + " uns:" + key);
        }

        onUnsubscribe(key);
        subscribed = false;


    }




    /** Restores state without subscribing*/
    public void restoreState(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public void onActivityCreated(BaseActivityCallbacks c) {
    }

    public abstract void onActivityPaused(Activity a);
    public abstract void onActivityResumed(Activity a);
    public void onActivityDestroyed(BaseActivityCallbacks c) {
    }





    /** Has to be implemented by subclasses for subscription purposes. */
    public abstract void onSubscribe();
    public abstract void onUnsubscribe(Object key);


    /** Logger prefixed with the subscription name and the instance hash. */
    public final LogWriter getSubscriptionKey() {return subscriptionKey;}
    public abstract String getSubscriptionName();

    /**
     * Starting with a null key only sets started.
     */
    public void start() { started = true; subscribe(key, value);}

    public void stop() {
        started = false;
        // Passes the stored key, so stopping never triggers the mismatch log.
        unsubscribe(key);
    }

    public Object getKey() { return key;}

    public Object getValue() {return value;}

    public boolean isSubscribed() {
        return subscribed;
    }



}
