/*
 * Pairs a hotkey name with an action, an optional description and a critical flag; the shorter
 * constructors default critical to false and the description to null. invoke logs the call and
 * runs the action with the given activity, logging any Exception the action throws so that it does
 * not reach the caller. toString returns the name, so a hotkey prints as its name in logs and
 * lists.
 */
package zenralio.activity.base;

import android.app.Activity;

import utils.Logger;

public class PrivateHotkey {
    public final String name;
    public final PrivateHotkeys.ActivityAction action;
    public final boolean critical;
    public String description;

    public PrivateHotkey(String name, PrivateHotkeys.ActivityAction action) {
        this(name, action, null);
    }

    public PrivateHotkey(String name, PrivateHotkeys.ActivityAction action, String description) {
        this(name, false, action, description);
    }

    public PrivateHotkey(String name, boolean critical, PrivateHotkeys.ActivityAction action) {
        this(name, critical, action, null);
    }

    public PrivateHotkey(String name, boolean critical, PrivateHotkeys.ActivityAction action, String description) {
        this.name = name;
        this.action = action;
        this.critical = critical;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCritical() {
        return critical;
    }

    public String getName() {
        return name;
    }


    public void invoke(Activity activity) {
        Logger.log("Private key:" + name + " is invoked", true);
        try {
            action.perform(activity);
        } catch (Exception e) {
            Logger.logError("Error executing private hotkey '" + name + "': " + e, e);
        }
    }

    @Override public String toString() {
        return getName();
    }
}
