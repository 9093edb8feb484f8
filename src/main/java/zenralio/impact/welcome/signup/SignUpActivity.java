/*
 * start() opens the activity; createFragment() builds its single fragment and hands it
 * WebAppParams through the arguments.
 */
package zenralio.impact.welcome.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.shared.util.LinksUtils;
import zenralio.shared.web.WebAppParams;

/**
 * The sign-up page: the web app at "signup" of the web-app host, shown without a logged-in
 * session (no SSO).
 */
public class SignUpActivity extends BaseSingleFragmentActivity<SignUpWebAppFragment> {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SignUpActivity.class));
    }

    @Override
    public SignUpWebAppFragment createFragment() {
        WebAppParams params = new WebAppParams();
        // The path is appended directly, so "signup" follows whatever webAppBaseUrl() ends with.
        params.setBaseUrl(LinksUtils.webAppBaseUrl() + "signup");
        params.setSkipSsoAuthentication(true);
        Bundle args = new Bundle();
        // Arguments keep the Parcelable params, so a re-created fragment gets them back.
        args.putParcelable("zenralio.activity.webapp.url.data", params);
        SignUpWebAppFragment fragment = new SignUpWebAppFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
