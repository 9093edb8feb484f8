package fyiclient;

import feature.fyi.lib.model.FYINotification;

import ya.PropertyType;

/**
 * One row of the notification list: the notification, plus what the screen fetched for it (its
 * disclaimer text and extended HTML) and whether the user has read the disclaimer.
 */
public class FyiRowModel {

    /** Told when the row's state changed (update). */
    public interface ChangeListener {
        void onRowChanged(FyiRowModel row);
    }

    private final FYINotification m_notification;
    private String m_disclaimer;
    private String m_extendedHtml;
    private boolean m_disclaimerRead;
    private ChangeListener m_listener;

    public FyiRowModel(FYINotification notification) {
        m_notification = notification;
    }

    public FYINotification getNotification() {
        return m_notification;
    }

    public String getId() {
        return m_notification.getId();
    }

    public PropertyType getDisclaimerProperty() {
        return m_notification.getDisclaimerProperty();
    }

    public String getDisclaimer() {
        return m_disclaimer;
    }

    /** No disclaimer text to show with the notification (it has none, or it was not fetched). */
    public boolean hidesDisclaimer() {
        return m_disclaimer == null || m_disclaimer.isEmpty();
    }

    public void setDisclaimer(String disclaimer) {
        m_disclaimer = disclaimer;
    }

    public String getExtendedHtml() {
        return m_extendedHtml;
    }

    public void setExtendedHtml(String html) {
        m_extendedHtml = html;
    }

    public boolean isDisclaimerRead() {
        return m_disclaimerRead;
    }

    public void setDisclaimerRead(boolean read) {
        m_disclaimerRead = read;
    }

    public void setChangeListener(ChangeListener listener) {
        m_listener = listener;
    }

    /** Tells the row's listener that its state changed. */
    public void update() {
        ChangeListener l = m_listener;
        if (l != null) {
            l.onRowChanged(this);
        }
    }
}
