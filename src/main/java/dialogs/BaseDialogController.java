/*
 * Abstract base for a screen's unlock dialogs (PIN, fingerprint). Each instance holds the fragment
 * manager and callback its subclass uses to show those dialogs, and supplies a title. Static state
 * is shared app-wide: throttles keyed by prefix, plus two wording flags that the static getters
 * read.
 */
package dialogs;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import throttling.Throttle;

/**
 * Shows the unlock dialogs (PIN, fingerprint) of one screen and knows how the limits message is
 * worded.
 */
public abstract class BaseDialogController {

    /** Throttles registered for the app, by prefix. */
    public static final Map<String, Throttle> throttles = new ConcurrentHashMap<>();
    /**
     * Public and set directly; volatile makes a write on one thread visible to getter calls on
     * others.
     */
    public static volatile boolean extendedMessage;
    public static volatile boolean noteInMessage;

    public final FragmentManager fragmentManager;
    public final DialogCallback callback;

    public BaseDialogController(FragmentManager fragmentManager, DialogCallback callback) {
        this.fragmentManager = fragmentManager;
        this.callback = callback;
    }

    public static void registerThrottle(Throttle throttle, Application application) {
        // A throttle with a prefix already registered replaces the earlier entry.
        throttles.put(throttle.getPrefix(), throttle);
    }

    public static boolean useExtendedMessage() {
        return extendedMessage;
    }

    public static boolean addsNoteToMessage() {
        return noteInMessage;
    }

    public static boolean addsNoteToExtendedMessage() {
        return noteInMessage;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public DialogCallback getCallback() {
        return callback;
    }

    public abstract String getTitle();

    public abstract void showPinDialog();

    public abstract void showFingerprintDialog();
}
