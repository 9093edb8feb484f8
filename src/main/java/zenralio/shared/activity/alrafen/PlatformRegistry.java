package zenralio.shared.activity.alrafen;

import alrafen.TradeActivityHost;

import zenralio.shared.activity.base.ActivityBaseHolder;

/**
 * The holder of one price ladder (book trader): it owns the book's controller (the contract's
 * levels and order rules) and the pending-tap guard of the ladder, and shows the book on its
 * screen (getBookView).
 */
public interface PlatformRegistry {

    /**
     * Whether a tap of the ladder is being handled (its order screen is being opened): while it
     * is, further taps are ignored. It expires after TIMEOUT_MS, so a screen that never opened
     * does not block the ladder for good.
     */
    final class Holder {
        public static final long TIMEOUT_MS = 2000;
        private long m_pendingSince;

        /** Takes the tap: false when one is already pending. */
        public synchronized boolean startPending(long now) {
            if (m_pendingSince != 0 && now - m_pendingSince < TIMEOUT_MS) {
                return false;
            }
            m_pendingSince = now;
            return true;
        }

        public synchronized boolean isPending() {
            return m_pendingSince != 0;
        }

        public synchronized void clear() {
            m_pendingSince = 0;
        }

        /** Lets an expired tap go. */
        public synchronized void expire(long now) {
            if (m_pendingSince != 0 && now - m_pendingSince >= TIMEOUT_MS) {
                m_pendingSince = 0;
            }
        }
    }

    Holder getHolder();

    ClickIgnoreWhilePendingListener.PendingCallback getCallback();

    /** Subscribes the holder again (the retry of a failed request). */
    Runnable getRefreshTask();

    AlraFenController getController();

    ActivityBaseHolder asActivityBase();

    /** The id of the book's live request; -1 when none. */
    long getSubscriptionId();

    ActivityBaseHolder.MessageDialogHost getDialogHost();

    /** The screen that shows the book. */
    TradeActivityHost getBookView();

    void onTimerTick(long now);

    /** The width of the screen changed (wide or narrow layout): the book is drawn again. */
    default void refreshLayout() {
        getController().notifyChanged();
    }

    /** The book's screen is gone for good: its requests stop and its data is dropped. */
    default void releaseBook() {
        getController().release();
    }
}
