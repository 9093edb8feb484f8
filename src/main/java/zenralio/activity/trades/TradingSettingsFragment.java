/*
 * Trading settings page backed by the IServer web app. Its subscription is seeded from the
 * arguments the activity forwarded: the preset name from the conidExchange key, and auto-apply
 * from the oppisim flag.
 */
package zenralio.activity.trades;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.activity.base.BaseSubscription;

import melneno.WebAppType;

public class TradingSettingsFragment extends WebDrivenFragment<TradingSettingsSubscription>
{
    @Override
    public String loggerName()
    {
        return "TradingSettingsFragment";
    }
    
    @Override
    public WebAppType webappType()
    {
        return WebAppType.IServer;
    }
    
    @Override
    public TradingSettingsSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object ... args)
    {
        TradingSettingsSubscription subscription;
        subscription = new TradingSettingsSubscription(key);
        // Without arguments the subscription keeps its own defaults for preset and auto-apply.
        if (getArguments() != null)
        {
		    subscription.setPresetName(getArguments().getString("zenralio.activity.conidExchange"));
            // The flag defaults to false when the key is absent, which getStartingIntent does
            // whenever oppIsIm is false.
            subscription.setAutoApply(getArguments().getBoolean("zenralio.activity.trading.settings.oppisim", false));
        }
        return subscription;
    }

    
}
