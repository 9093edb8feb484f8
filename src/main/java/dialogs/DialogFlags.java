package dialogs;

import java.util.HashSet;
import java.util.Set;

/**
 * Dialog ids the user (or a screen) has asked not to show again for this run of the app.
 */
public final class DialogFlags {

    private static final Set<Integer> s_set = new HashSet<>();

    private DialogFlags() {
    }

    public static synchronized boolean isSet(int dialogId) {
        return s_set.contains(dialogId);
    }

    public static synchronized void set(int dialogId, boolean on) {
        if (on) {
            s_set.add(dialogId);
        } else {
            s_set.remove(dialogId);
        }
    }
}
