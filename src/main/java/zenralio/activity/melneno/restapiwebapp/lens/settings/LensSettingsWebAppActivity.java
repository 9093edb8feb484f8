/*
 * Activity for one lens's settings page. Its start intent packs the lens's relative settings URL,
 * title and code name into a single WebAppParams extra. The activity then hands all intent extras
 * to the fragment as its arguments.
 */
package zenralio.activity.melneno.restapiwebapp.lens.settings;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.web.Lens;
import zenralio.shared.web.WebAppParams;

public class LensSettingsWebAppActivity extends BaseLensSettingsWebAppActivity<LensSettingsWebAppFragment> {

    @Override
    public LensSettingsWebAppFragment createFragment() {
        return LensSettingsWebAppFragment.getInstance(getIntent().getExtras());
    }

    public static Intent getStartIntent(Context context, Lens lens) {
        Intent intent = new Intent(context, LensSettingsWebAppActivity.class);
        // The lens code name stored here is how the fragment later works out which lens, and which
        // subscription type, it is showing.
        intent.putExtra("zenralio.activity.webapp.url.data", new WebAppParams()
                .setRelUrl(lens.settingsRelativeURL())
                .setTitle(lens.settingsTitle())
                .setLensCodeName(lens.codeName()));
        return intent;
    }
}
