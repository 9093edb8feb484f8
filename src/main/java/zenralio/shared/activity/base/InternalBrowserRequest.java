/*
 * Runs as an async execution of the given holder and opens a CMS page in the internal browser. The
 * page URL is looked up by file name in the persistent store, and the browser belongs to the
 * controller that CmsPageLauncher resolves from the launcher.
 */
package zenralio.shared.activity.base;

import zenralio.shared.persistent.PersistentStore;

import ssoserver.BrowserType;

public class InternalBrowserRequest extends ActivityBaseHolder.AsyncExecution {

    public final String fileName;
    public final String title;
    public final CmsPageLauncher outer;

    public InternalBrowserRequest(CmsPageLauncher launcher, ActivityBaseHolder base, boolean autoCancel, String fileName, String title) {
        base.super(autoCancel);
        this.outer = launcher;
        this.fileName = fileName;
        this.title = title;
    }

    @Override
    public void execute() {

        // Returns before dismissing progress when no activity is attached.
        if(CmsPageLauncher.getController(outer).activity() == null) {
            // nowhere to put the result to.
            return;
        }


        {
            String cmsInternalBrowserUrl = PersistentStore.getInstance().getCmsUrl(fileName);
            CmsPageLauncher.getController(outer).openBrowser(cmsInternalBrowserUrl, BrowserType.INTERNAL, title, false, null, null, null);
            dismissProgress();
        }
    }

    @Override
    public void onCancelled() {

    }
}
