package zenralio.activity.image;

import ads.AdBrowser;

/**
 * Subscription of the About screen: its five pages (as preLoadView's note in BaseAdImageActivity counts them).
 */
public class AboutSubscription extends ImageSubscription
{
	public AboutSubscription(SubscriptionKey key)
	{
		super(key);
		setAdBrowser(new AdBrowser(0xFF37474F, 0xFF455A64, 0xFF546E7A, 0xFF607D8B, 0xFF78909C));
	}
}
