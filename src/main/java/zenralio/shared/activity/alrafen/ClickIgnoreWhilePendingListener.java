package zenralio.shared.activity.alrafen;

import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The engine of one price ladder: its controller (the book of the contract) and the guard that
 * ignores taps of the ladder while the order screen of an earlier tap is being opened.
 */
public class ClickIgnoreWhilePendingListener {

    /** Ends the pending tap (its screen opened, or it was given up). */
    public interface PendingCallback {
        void clearPending();
    }

    private final ActivityBaseHolder m_owner;
    private final PlatformRegistry.Holder m_holder = new PlatformRegistry.Holder();
    private final PendingCallback m_callback = m_holder::clear;
    private final AlraFenController m_controller;

    /** The ladder of the contract conidExch, kept by registry (which is the subscription owner). */
    public ClickIgnoreWhilePendingListener(PlatformRegistry registry, ActivityBaseHolder owner, String conidExch) {
        m_owner = owner;
        m_controller = new AlraFenController(registry, conidExch);
    }

    public PlatformRegistry.Holder getHolder() {
        return m_holder;
    }

    public PendingCallback getCallback() {
        return m_callback;
    }

    public AlraFenController getController() {
        return m_controller;
    }

    public long getSubscriptionId() {
        return m_controller.getSubscriptionId();
    }

    /** A dialog host on the owner's screen for the book's messages. */
    public ActivityBaseHolder.MessageDialogHost getDialogHost() {
        return m_owner.new MessageDialogHost();
    }

    /** Lets an expired pending tap go. */
    public void handleTimerTick(long now) {
        m_holder.expire(now);
    }
}
