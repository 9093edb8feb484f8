/*
 * Holds one process-wide dispatcher, set through setInstance, that receives key characters along
 * with the activity they came from.
 */
package zenralio.activity.base;

import android.app.Activity;

public abstract class ActivityDispatcher {

    public static ActivityDispatcher instance;

    public static ActivityDispatcher getInstance() {
        return instance;
    }

    public void setInstance(ActivityDispatcher dispatcher) {
        instance = dispatcher;
    }

    public abstract void dispatchKey(char key, Activity activity);
}
