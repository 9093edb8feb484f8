package impactnav;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import zenralio.activity.navmenu.NavMenuAdapter;

/**
 * The bottom navigation of the main screen in the impact variant of the app. It offers the same
 * root tabs as the regular one.
 */
public class ImpactNavMenuAdapter extends NavMenuAdapter {
    public ImpactNavMenuAdapter(View root, AppCompatActivity activity) {
        super(root, activity);
    }
}
