package impactnav;

import android.app.Activity;
import android.view.View;

import zenralio.activity.navmenu.NavigationDrawer;

/**
 * The navigation drawer of the impact variant of the app. It opens and refreshes like the regular
 * drawer.
 */
public class ImpactNavigationDrawer extends NavigationDrawer {
    public ImpactNavigationDrawer(View view, Activity activity) {
        super(view, activity);
    }
}
