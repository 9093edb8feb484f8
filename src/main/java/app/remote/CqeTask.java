package app.remote;

import ui.BottomSheetContent;

/**
 * A task the server asks the user to complete (e.g. pending portal tasks): a message with a link
 * to the page where it is done, shown as a bottom sheet.
 */
public class CqeTask extends BottomSheetContent {
    private final String m_type;
    private final String m_linkCaption;

    public CqeTask(String type, String message, String url, String linkCaption) {
        super(message, url, null, null, null);
        m_type = type;
        m_linkCaption = linkCaption;
    }

    public String getType() {
        return m_type;
    }

    public String getLinkCaption() {
        return m_linkCaption;
    }
}
