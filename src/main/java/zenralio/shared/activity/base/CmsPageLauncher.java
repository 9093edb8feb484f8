package zenralio.shared.activity.base;

/**
 * Opens CMS pages (pages the app keeps as files by name) for a controller; its requests
 * ({@link InternalBrowserRequest}) run bound to the controller and open the page from its activity.
 */
public class CmsPageLauncher {

    private final ActivityBaseHolder m_controller;

    public CmsPageLauncher(ActivityBaseHolder controller) {
        m_controller = controller;
    }

    public static ActivityBaseHolder getController(CmsPageLauncher launcher) {
        return launcher.m_controller;
    }
}
