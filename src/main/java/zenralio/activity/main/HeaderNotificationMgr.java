/*
 * Routes a header click to its action. A page-menu click goes to the hosting BaseActivity's
 * config-menu handler, anchored on the vertical ellipsis view. Bulletin, FYI and TWS push clicks
 * are forwarded to the event bus from ServiceLocator.
 */
package zenralio.activity.main;

import android.app.Activity;
import android.view.View;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;

import app.android.ServiceLocator;

public abstract class HeaderNotificationMgr {
    public enum ClickSource{
        PageMenu,
        Bulletin,
        Fyi,
        TwsPush,
    }

    /**
     * Returns true when the click was handled. With a null activity or window nothing is done, yet
     * true is still returned. The page-menu case returns false when the activity is not a
     * BaseActivity.
     */
    public static boolean handleClick(Activity activity, ClickSource src) {
        if (activity != null && activity.getWindow() != null) {
            View root = activity.getWindow().getDecorView();
            View menuIconView = root.findViewById(R.id.vertical_ellipsis_icon_id);
            View eventIconView = root.findViewById(R.id.fyi_icon);
            switch (src) {
                case PageMenu:
                    return openPageConfigMenu(activity, menuIconView);
                case Bulletin:
                    ServiceLocator.getEventBus().openBulletins(activity, -1);
                    return true;
                case Fyi:
                    ServiceLocator.getEventBus().openFyi(activity, true);
                    return true;
                case TwsPush:
                    ServiceLocator.getEventBus().openTwsPush(activity, true);
                    return true;
            }
            return false;
        }
        return true;
    }

    public static boolean openPageConfigMenu(Activity activity, View menuClickView) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onPageConfigMenuClick(menuClickView);
            return true;
        }
        return false;
    }
}
