package z8;

/**
 * A set of bit flags guarded by one lock; callers may hold lock() around several steps.
 */
public class SyncFlags {

    public final Object lock = new Object();
    public int flags;

    public Object lock() {
        return lock;
    }

    public void set(int bits) {
        synchronized (lock) {
            flags |= bits;
        }
    }

    public void unset(int bits) {
        synchronized (lock) {
            flags &= ~bits;
        }
    }

    /** True when every bit of the mask is set. */
    public boolean isSet(int mask) {
        synchronized (lock) {
            return (flags & mask) == mask;
        }
    }

    public void clearAll() {
        synchronized (lock) {
            flags = 0;
        }
    }
}
