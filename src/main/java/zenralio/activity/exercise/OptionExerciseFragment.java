/*
 * Web-driven fragment for option exercise. It fixes the web app type and navigation behaviour and
 * builds its subscription from web app parameters read out of its arguments. createSubscription
 * throws IllegalArgumentException when those parameters are absent. The fragment must therefore be
 * created with arguments that carry them, such as the intent extras OptionExerciseActivity passes.
 * Once the view exists, it shows a privacy-mode snackbar over the content.
 */
package zenralio.activity.exercise;

import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BoolStrategy;
import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import org.json.JSONException;

import utils.PrivacyModeSnackbar;

import melneno.WebAppType;

public class OptionExerciseFragment extends WebDrivenFragment<OptionExerciseSubscription>
{
    @Override
    public WebAppType webappType() {
        return WebAppType.IServer;
    }

    @Override
    public boolean closeOnNavMenuClick() {
        return true;
    }

    @Override
    public BoolStrategy backPressActionForLoadedWebApp() {
        return BoolStrategy.ALWAYS;
    }

    @Override
    public String loggerName() {
        return "OptionExerciseFragment";
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public OptionExerciseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args)
    {
        WebAppParams webapp = WebHtmlUtil.getWebAppUrlData(getArguments());

        if(webapp == null)
        {
            throw new IllegalArgumentException("Webapp init data missed");
        }

        // The passed key and extra arguments are ignored; the key comes from
        // createSubscriptionKey, and overriding createSubsctionInstance lets a subclass change the
        // subscription created.
        return createSubsctionInstance(createSubscriptionKey(), webapp);
    }

    public OptionExerciseSubscription createSubsctionInstance(BaseSubscription.SubscriptionKey
                                                                         subscriptionKey, final WebAppParams webapp)
    {
        return new OptionExerciseSubscription(subscriptionKey, webapp);
    }

    @Override
    public void onViewCreatedGuarded(final View view, final Bundle savedInstanceState) throws JSONException
    {
        // Base setup runs before the snackbar is attached to contentView.
        super.onViewCreatedGuarded(view, savedInstanceState);

        new PrivacyModeSnackbar().showOnFragment(this, contentView());
    }
}
