package threads;

/**
 * A thread with a name, whose work is execute() (the given Runnable unless overridden).
 * stopThread() asks it to end: isActive() turns false and the thread is interrupted.
 */
public class NamedThread extends Thread {
    private volatile boolean m_active = true;
    private final Runnable m_target;

    public NamedThread(String name) {
        super(name);
        m_target = null;
    }

    public NamedThread(Runnable target, String name) {
        super(name);
        m_target = target;
    }

    @Override
    public final void run() {
        try {
            execute();
        } finally {
            m_active = false;
        }
    }

    /** The thread's work; runs the Runnable given at construction. */
    public void execute() {
        if (m_target != null) {
            m_target.run();
        }
    }

    public void startThread() {
        m_active = true;
        start();
    }

    public void stopThread() {
        m_active = false;
        interrupt();
    }

    public boolean isActive() {
        return m_active;
    }
}
