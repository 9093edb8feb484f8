/*
 * Unwinds the activity back stack until an activity matching a class or a filter is reached,
 * optionally passing a result and running a callback there. collapse records the target filter,
 * callback and result in the shared singleton and finishes the starting activity; each activity
 * that then comes forward is expected to call checkCollapse, which either reports that the target
 * is not yet reached or, on reaching it, runs the callback, delivers the result and clears the
 * state. The login screen is never finished this way: reaching it before the target abandons the
 * collapse and opens the root container instead.
 */
package zenralio.activity.base;

import android.app.Activity;
import android.content.Intent;

import zenralio.shared.activity.base.CollapseCallback;

import app.android.ServiceLocator;

import session.LoginScreen;

import utils.Logger;
import utils.ObjectFilter;

import strings.StringUtils;

/** Collapses the activity stack back to a given target activity. */

public class CollapseManager {

    /**
     * Single shared instance; the three fields below describe at most one collapse in progress,
     * and starting a new one clears the previous.
     */
    public static CollapseManager instance = new CollapseManager();
    public CollapseCallback collapseDone;
    public ObjectFilter collapseCriteria;
    public CollapseResult collapseResult;

    public static CollapseManager getInstance() {
        return instance;
    }

    /**
     * Only a BaseActivity that is not the final target is told to ignore its next subscribe
     * request; the final target subscribes as usual.
     */
    public static void ignoreSubscribeIfNotFinal(Activity src, boolean isTargetActivity) {
        if (!isTargetActivity && (src instanceof BaseActivity)) {
            Logger.log("collapse is done; final target is not yet reached; skip subscribe for " + src, true);
            ((BaseActivity) src).ignoreSubscribeRequest();
        }
    }

    /**
     * Builds the fallback intent used when a collapse reaches the login screen; the root fragment
     * extra comes from the activity router's filter activity.
     */
    public static Intent createRootIntent(Activity activity) {
        // The root container is named, not linked: it is built on top of this class.
        Intent tmpIntent = new Intent().setClassName(activity, "zenralio.activity.main.RootContainerActivity");
        tmpIntent.putExtra("zenralio.root.fragment", ServiceLocator.getActivityRouter().getFilterActivity());
        return tmpIntent;
    }

    /**
     * Comparison is by exact class name, so a subclass of collapseTo does not match, and a null
     * activity never matches.
     */
    public static boolean isActivityOfClass(Activity activity, Class collapseTo) {
        return isActivityNamed(activity, collapseTo == null ? null : collapseTo.getName());
    }

    public static boolean isActivityNamed(Activity activity, String tabName) {
        return activity != null && StringUtils.areEqual(activity.getClass().getName(), tabName);
    }

    public final void clearCollapseState() {
        collapseDone = null;
        collapseResult = null;
        collapseCriteria = null;
    }

    public void collapseToActivity(final Activity fromActivity, final Class collapseTo) {
        collapse(fromActivity, collapseTo, null, null, null);
    }

    public void collapseToActivityWithCallback(Activity fromActivity, Class collapseTo, CollapseCallback collapseDone) {
        collapse(fromActivity, collapseTo, collapseDone, null, null);
    }

    public void collapseToActivityWithResult(Activity fromActivity, Class collapseTo, CollapseCallback collapseDone, CollapseResult data) {
        collapse(fromActivity, collapseTo, collapseDone, data, null);
    }

    public final void collapse(Activity fromActivity,
                          final Class targetClass,
                          CollapseCallback collapseDone,
                          CollapseResult data,
                          final ObjectFilter targetCriteria) {
        clearCollapseState();
        // targetClass wins when set and is matched by exact class; otherwise targetCriteria
        // decides, so callers must pass one of the two non-null.
        ObjectFilter collapseTo = new ObjectFilter() {
            @Override
            public boolean accept(Object object) {
                return targetClass != null ? (object.getClass().equals(targetClass)) : targetCriteria.accept(object);
            }

            @Override
            public String toString() {
                return "CollapseToActivity:" + targetClass + " targetCriteria:" + targetCriteria;
            }
        };
        Logger.log(collapseTo.toString(), true);
        // If the starting activity already matches, nothing is finished or stored; only the
        // callback, if any, runs right away.
        if (collapseTo.accept(fromActivity)) {
            Logger.log(collapseTo + " click ignored due to already collapsed", true);
            if (collapseDone == null) {
                return;
            }
            runCollapseDone(collapseDone, fromActivity);
            return;
        }

        this.collapseDone = collapseDone;
        collapseResult = data;
        collapseCriteria = collapseTo;

        // The result is also set as the starting activity's own result before it finishes.
        if (data != null) {
            fromActivity.setResult(data.getResultCode(), collapseResult.getData());
        }

        // A login activity is not finished here, although the collapse state has already been
        // recorded above.
        if (isActivityOfClass(fromActivity, LoginScreen.activityClass())) {
            Logger.reportError("Attempt to collapse Login Activity!!!");
        } else {
            fromActivity.finish();
        }
    }

    public void collapseToCriteria(final Activity fromActivity, final ObjectFilter filter, CollapseCallback collapseDone) {
        collapse(fromActivity, null, collapseDone, null, filter);
    }

    public void collapseToNavigationRoot(final Activity activity, final CollapseCallback collapseDone) {
        collapse(activity, null, collapseDone, null, new ObjectFilter() {

            @Override
            public boolean accept(Object object) {
                // The test of NavMenuController.isNavigationHost: a NavigationNode that does not
                // implement NavigationRootAware always counts as a root.
                return object instanceof NavigationNode && (!(object instanceof NavigationRootAware)
                        || ((NavigationRootAware) object).isNavigationRoot());
            }

            @Override
            public String toString() {
                return "Collapse to Navigation root";
            }
        });
    }

    /**
     * Called by an activity as it comes forward; returns true while a collapse is running and this
     * activity is not its end. A BaseActivity in saved state is treated as if no collapse were
     * running. Example: collapsing to class X from A, with B between A and X: B gets true, X
     * matches the filter, gets false and the state is cleared.
     */
    public boolean checkCollapse(Activity activity) {
        boolean collapseTo = collapseCriteria != null;

        if (collapseTo && activity instanceof BaseActivity && ((BaseActivity) activity).states().isSaved()) {
            Logger.log("activity in saved state - ignore collapsing checks " + activity, true);
            collapseTo = false;
        }

        boolean targetReached = collapseTo && collapseCriteria.accept(activity);
        // The callback can also end the collapse early by naming this activity its final target,
        // even if the filter does not accept it.
        boolean stopUntilDone = collapseDone != null && collapseDone.isFinalTarget(activity);
        boolean done = collapseTo && (targetReached || stopUntilDone);
        // Reaching the login screen before the target ends the collapse: the state is cleared and
        // the root container is started with open_in_root set.
        if (collapseTo && !done && StringUtils.objectsEqual(LoginScreen.activityClass(), activity.getClass())) {
            Logger.reportError("Attempt to collapse Login Activity!!!"
                    + " collapseTo:" + collapseCriteria + " onDone:" + collapseDone + " data:" + collapseResult
                    + "\nFalling back to watchlist");
            clearCollapseState();
            Intent tmpIntent = createRootIntent(activity);
            tmpIntent.putExtra("open_in_root", true);
            activity.startActivity(tmpIntent);
            collapseTo = false;
        }
        if (collapseTo && done) {
            if (collapseDone != null) {
                runCollapseDone(collapseDone, activity);
            }

            // When a result is pending but the BaseActivity has not reached its created state, the
            // collapse state is kept so a later checkCollapse can deliver the result.
            if (collapseResult != null) {
                BaseActivity baseActivity = (activity instanceof BaseActivity ? (BaseActivity) activity : null);
                if (baseActivity != null && !baseActivity.states().isCreated()) {
                    Logger.log("activity not yet passed create state - leave collapse data: " + activity, true);
                } else {
                    if (baseActivity != null) {
                        baseActivity.passActivityResult(collapseResult);
                    } else {
                        Logger.reportError("Failed to pass result data to non base activity:" + activity);
                    }
                    clearCollapseState();
                }
            } else {
                clearCollapseState();
            }
        }
        return collapseTo && !done;
    }

    public boolean isCollapsing() {
        return collapseCriteria != null;
    }

    /**
     * Asks the callback whether this activity is its final target, passes that answer to
     * onCollapseDone, and suppresses the next subscribe request of a BaseActivity that is not
     * final.
     */
    public final void runCollapseDone(CollapseCallback okTarget, Activity activity) {
        boolean targetReached = okTarget.isFinalTarget(activity);

        okTarget.onCollapseDone(activity, targetReached);

        ignoreSubscribeIfNotFinal(activity, targetReached);
    }

    /**
     * Bundles the intent, request code and result code that the target activity receives through
     * passActivityResult.
     */
    public static class CollapseResult {
        public final Intent data;
        public final int resultCode;
        public final int requestCode;

        public CollapseResult(Intent data, int requestCode, int resultCode) {
            this.data = data;
            this.resultCode = resultCode;
            this.requestCode = requestCode;
        }

        public Intent getData() {
            return data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }
}
