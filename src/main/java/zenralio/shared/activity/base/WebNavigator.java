package zenralio.shared.activity.base;

import android.app.Activity;

import zenralio.shared.ui.component.UrlOpener;

/** Opens a web page from a holder's activity (a toast tells when no app can show it). */
public class WebNavigator {

    private final ActivityBaseHolder m_holder;

    public WebNavigator(ActivityBaseHolder holder) {
        m_holder = holder;
    }

    /** Opens the page at url (fileName names the page, title its heading); nothing without an activity or url. */
    public void open(String url, String fileName, String title) {
        final Activity activity = m_holder.activity();
        if (activity != null && url != null) {
            UrlOpener.openUrl(activity, url);
        }
    }
}
