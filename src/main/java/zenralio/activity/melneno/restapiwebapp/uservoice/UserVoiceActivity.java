/*
 * Activity that hosts UserVoiceFragment and passes the intent extras on as its arguments, with the
 * launchpad turned off. prepareStartIntent builds the intent that launches it as a transparent
 * screen.
 */
package zenralio.activity.melneno.restapiwebapp.uservoice;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.shared.web.WebAppParams;

public class UserVoiceActivity extends RestWebAppActivity<UserVoiceFragment> {

    @Override
    public UserVoiceFragment createFragment() {
        UserVoiceFragment fragment = new UserVoiceFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    /**
     * Builds the intent that opens the transparent UserVoice web app.
     * @param context context
     * @return start intent
     */
    public static Intent prepareStartIntent(Context context) {
        final Intent intent = new Intent(context, UserVoiceActivity.class);
        intent.putExtra("zenralio.activity.transparent", true);
        // An empty WebAppParams is attached under the url data key. The fragment's
        // newSubscriptionInstance throws on null init data.
        final WebAppParams data = new WebAppParams();
        intent.putExtra("zenralio.activity.webapp.url.data", data);
        return intent;
    }

    @Override public boolean enableImpactTradeLaunchpad() {
        return false;
    }
}
