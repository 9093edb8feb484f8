/*
 * Fragment for the option-analysis web app. It turns off feedback, toolbar notifications and
 * global search, runs as the SSO-with-JSI web app type, and builds its subscription from the key
 * and the web app params.
 */
package zenralio.activity.melneno.restapiwebapp.optanalysis;

import analysis.OptAnalysisSubscription;

import android.annotation.SuppressLint;
import android.os.Bundle;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;

public class OptAnalysisFragment extends RestWebAppFragment<OptAnalysisSubscription> {

    /**
     * Factory that passes the given bundle, for example the activity's intent extras, straight
     * through as arguments.
     */
    public static OptAnalysisFragment getInstance(Bundle args) {
        OptAnalysisFragment fragment = new OptAnalysisFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lint suppression is needed because this override returns false without calling super.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public boolean allowFeedback() {
        return false;
    }

    @Override
    public boolean allowNotificationsOnToolbar() {
        return false;
    }

    @Override
    public boolean allowGlobalSearch() {
        return false;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO_JSI;
    }

    @Override
    public String loggerName() {
        return "OptAnalysisFragment";
    }

    @Override
    public OptAnalysisSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        return new OptAnalysisSubscription(key, params);
    }
}
