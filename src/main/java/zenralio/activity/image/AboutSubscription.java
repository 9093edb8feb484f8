package zenralio.activity.image;

/**
 * Subscription of the About screen.
 */
public class AboutSubscription extends ImageSubscription
{
	public AboutSubscription(SubscriptionKey key)
	{
		super(key);
	}
}
