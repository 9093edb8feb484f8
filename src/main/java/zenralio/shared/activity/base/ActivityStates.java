package zenralio.shared.activity.base;

/**
 * Lifecycle state flags of a screen (activity or fragment): created, visible (resumed), paused,
 * instance state saved, destroyed, finished. Subclasses say which checks apply to them.
 */
public class ActivityStates {
    public static long createdFlag = 0x1;
    public static long visibleFlag = 0x2;
    public static long pausedFlag = 0x4;
    public static long savedFlag = 0x8;
    public static long destroyedFlag = 0x10;
    public static long finishedFlag = 0x20;

    /** The screen whose states these are; may be null. */
    public final Object owner;
    private long m_flags;

    public ActivityStates(Object owner) {
        this.owner = owner;
    }

    public synchronized boolean hasFlag(long flag) {
        return (m_flags & flag) != 0;
    }

    public synchronized void setFlag(long flag) {
        m_flags |= flag;
    }

    public synchronized void clearFlag(long flag) {
        m_flags &= ~flag;
    }

    public void logStateChange(String changeDescription) {
    }

    public boolean isCreated() {
        return hasFlag(createdFlag);
    }

    public boolean isVisible() {
        return hasFlag(visibleFlag);
    }

    public boolean isPaused() {
        return hasFlag(pausedFlag);
    }

    public boolean isInstanceSaved() {
        return hasFlag(savedFlag);
    }

    public boolean isSaved() {
        return isInstanceSaved();
    }

    public boolean isStateSaved() {
        return isInstanceSaved();
    }

    public boolean isDestroyed() {
        return hasFlag(destroyedFlag);
    }

    public boolean isFinished() {
        return hasFlag(finishedFlag);
    }

    /** True while the screen's activity goes away only to be made again (a configuration change). */
    public boolean isRecreating() {
        android.app.Activity activity = owner instanceof android.app.Activity ? (android.app.Activity) owner
                : owner instanceof androidx.fragment.app.Fragment ? ((androidx.fragment.app.Fragment) owner).getActivity() : null;
        return activity != null && activity.isChangingConfigurations();
    }

    /** True while the screen may set itself up: created and neither destroyed nor finished. */
    public boolean checkUnsupported() {
        return isCreated() && !isDestroyed() && !isFinished();
    }

    /** Marks the screen as finishing. */
    public void finishUnsupported() {
        setFlag(finishedFlag);
        logStateChange("Finished");
    }

    public void create() {
        clearFlag(destroyedFlag | finishedFlag | savedFlag);
        setFlag(createdFlag);
        logStateChange("Created");
    }

    public void resume() {
        clearFlag(pausedFlag | savedFlag);
        setFlag(visibleFlag);
        logStateChange("Resumed");
    }

    public void pause() {
        clearFlag(visibleFlag);
        setFlag(pausedFlag);
        logStateChange("Paused");
    }

    public void saveState() {
        setFlag(savedFlag);
        logStateChange("Instance saved");
    }

    public void destroy() {
        clearFlag(visibleFlag);
        setFlag(destroyedFlag);
        logStateChange("Destroyed");
    }
}
