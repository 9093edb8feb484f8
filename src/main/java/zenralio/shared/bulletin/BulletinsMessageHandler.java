package zenralio.shared.bulletin;

import java.util.ArrayList;
import java.util.List;

import bulletin.Bulletin;
import bulletinview.BulletinViewer;

/**
 * Keeps the server's bulletins and lets a viewer page through them. Screens are told about new
 * bulletins through BaseActivityCallbacks.onBulletinsUpdated(handler).
 */
public class BulletinsMessageHandler {

    /** Paging direction of the bulletin viewer. */
    public enum Action {
        NEXT,
        PREVIOUS
    }

    private static final BulletinsMessageHandler INSTANCE = new BulletinsMessageHandler();

    /** The app's bulletins (the session hands them the server's bulletins). */
    public static BulletinsMessageHandler instance() {
        return INSTANCE;
    }

    private final List<Bulletin> m_bulletins = new ArrayList<>();
    private int m_currentIndex = -1;
    private BulletinViewer m_viewer;

    /** Takes a bulletin of the server; one with a known id replaces the stored one. */
    public synchronized void onBulletin(Bulletin bulletin) {
        for (int i = 0; i < m_bulletins.size(); i++) {
            if (m_bulletins.get(i).getId() == bulletin.getId()) {
                m_bulletins.set(i, bulletin);
                return;
            }
        }
        m_bulletins.add(bulletin);
    }

    public synchronized void setViewer(BulletinViewer viewer) {
        m_viewer = viewer;
    }

    public synchronized boolean hasBulletins() {
        return !m_bulletins.isEmpty();
    }

    public synchronized int getCount() {
        return m_bulletins.size();
    }

    public synchronized int getCurrentIndex() {
        return m_currentIndex;
    }

    public synchronized Bulletin getCurrentBulletin() {
        return m_currentIndex >= 0 && m_currentIndex < m_bulletins.size() ? m_bulletins.get(m_currentIndex) : null;
    }

    /**
     * Makes the first bulletin current.
     *
     * @param unreadFirst true to start at the first unread bulletin when there is one
     */
    public synchronized Bulletin getFirstBulletin(boolean unreadFirst) {
        m_currentIndex = m_bulletins.isEmpty() ? -1 : 0;
        if (unreadFirst) {
            for (int i = 0; i < m_bulletins.size(); i++) {
                if (!m_bulletins.get(i).isRead()) {
                    m_currentIndex = i;
                    break;
                }
            }
        }
        return getCurrentBulletin();
    }

    /** Makes the bulletin with the given id current; without it, the first one. */
    public synchronized Bulletin getBulletinAt(int id) {
        for (int i = 0; i < m_bulletins.size(); i++) {
            if (m_bulletins.get(i).getId() == id) {
                m_currentIndex = i;
                return m_bulletins.get(i);
            }
        }
        return getFirstBulletin(false);
    }

    public synchronized boolean hasNext() {
        return m_currentIndex + 1 < m_bulletins.size();
    }

    public synchronized boolean hasPrevious() {
        return m_currentIndex > 0;
    }

    /** Moves to the next or previous bulletin and shows it on the viewer. */
    public void navigate(Action action) {
        final BulletinViewer viewer;
        final Bulletin current;
        synchronized (this) {
            if (action == Action.NEXT && hasNext()) {
                m_currentIndex++;
            } else if (action == Action.PREVIOUS && hasPrevious()) {
                m_currentIndex--;
            }
            viewer = m_viewer;
            current = getCurrentBulletin();
        }
        if (viewer != null) {
            viewer.updateFromBulletinHandler(current);
        }
    }

    public synchronized void markAsRead(Bulletin bulletin) {
        if (bulletin != null) {
            bulletin.setRead(true);
        }
    }

    public synchronized int unreadBulletins() {
        int count = 0;
        for (Bulletin bulletin : m_bulletins) {
            if (!bulletin.isRead()) {
                count++;
            }
        }
        return count;
    }
}
