/*
 * Answers whether Picture-in-Picture is available and helps act on this app's tasks. findTask is
 * the hub: it returns null whenever isPipSupported fails, so finishing or fronting a task does
 * nothing on such devices. Otherwise it scans ActivityManager.getAppTasks in order and returns the
 * first task a TaskFilter accepts. The filters match a task by its base activity's class name. A
 * separate static pipEnabled flag is only stored and read here; none of these checks consults it.
 */
package zenralio.shared.util;

import android.app.ActivityManager;
import android.app.ActivityManager.AppTask;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import zenralio.shared.ui.table.TaskFilter;

import java.util.List;

import app.android.ServiceLocator;

import utils.CqeResponseStub;

/**
 * Picture-in-Picture (PiP) support checks and task helpers.
 */
public abstract class PipSupport {
    /**
     * Written only by setPipEnabled and read only by getPipEnabled; it starts false and is shared
     * process-wide.
     */
    public static boolean pipEnabled = false;
    /**
     * Its isEnabled(true) result is the second condition for isPipSupported.
     */
    public static final CqeResponseStub pipLog = new CqeResponseStub("Video PIP");

    /**
     * Checks if PiP is supported on this device and enabled.
     */
    public static boolean isPipSupported() {
        // Both conditions must hold: the device must report the PiP system feature, and pipLog
        // must be enabled.
        return ServiceLocator.getPlatform().getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
                && pipLog.isEnabled(true);
    }

    /**
     * Checks if the given context is an instance of the app's root activity class.
     */
    public static boolean isCurrentAppActivity(Context ctx) {
        // Exact comparison of fully qualified names, so a subclass of the main activity does not
        // count, and neither does a non-Activity context.
        return ServiceLocator.getActivityRouter().getMainActivity().getName().equals(ctx.getClass().getName());
    }

    public static boolean getPipEnabled() { return pipEnabled; }

    public static void finishTaskOf(Class<?> activityClass) {
        AppTask targetTask = findTask(new TaskFilter() {
            @Override
            public boolean accept(Object o) {
                // Tasks with no base activity are never matched.
                ComponentName base = ((AppTask) o).getTaskInfo().baseActivity;
                if (base == null) {
                    return false;
                }
                // This is a substring test on the component's short string rather than an equality
                // test, and the first accepted task in list order wins.
                return base.toShortString().contains(activityClass.getName());
            }
        });
        if (targetTask != null) {
            // finishAndRemoveTask finishes every activity in the task and also drops it from the
            // recent tasks list.
            targetTask.finishAndRemoveTask();
        }
    }

    /**
     * Identifies a task as the app's own when its base activity's short name contains the main
     * activity's class name; tasks with a null base activity are rejected.
     */
    public static boolean isOwnTask(AppTask task) {
        ComponentName base = task.getTaskInfo().baseActivity;
        if (base == null) {
            return false;
        }
        return base.toShortString().contains(ServiceLocator.getActivityRouter().getMainActivity().getName());
    }

    /**
     * Returns the first app task accepted by the filter, or null if PiP is not supported or none matches.
     */
    public static AppTask findTask(TaskFilter filter) {
        // Without PiP support no task is looked up, so every caller gets null and skips its
        // action.
        if (!isPipSupported()) {
            return null;
        }
        ActivityManager am = (ActivityManager) ServiceLocator.getPlatform().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<AppTask> tasks = am.getAppTasks();
        AppTask result = null;
        // Stops at the first accepted task; result stays null when the list is empty or nothing
        // matches.
        for (int i = 0; i < tasks.size(); i++) {
            AppTask task = tasks.get(i);
            if (filter.accept(task)) {
                result = task;
                break;
            }
        }
        return result;
    }

    public static void bringTaskToFront(Class<?> activityClass) {
        AppTask targetTask = findTask(new TaskFilter() {
            @Override
            public boolean accept(Object o) {
                ComponentName base = ((AppTask) o).getTaskInfo().baseActivity;
                if (base == null) {
                    return false;
                }
                // Picks the first task whose base activity is the given
                // class.
                return base.toShortString().contains(activityClass.getName());
            }
        });
        if (targetTask != null) {
            targetTask.moveToFront();
        }
    }

    public static void bringOwnTaskToFront() {
        // Same lookup as bringTaskToFront, but the target is the main activity from the activity
        // router rather than a class the caller passes in.
        AppTask targetTask = findTask(task -> isOwnTask((AppTask) task));
        if (targetTask != null) {
            targetTask.moveToFront();
        }
    }

    /**
     * Only stores the flag; it does not change what isPipSupported reports.
     */
    public static void setPipEnabled(boolean enabled) { pipEnabled = enabled; }

}
