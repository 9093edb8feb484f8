package zenralio.activity.image;

import ads.AdBrowser;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Subscription of an image pager screen: holds the source of its images, if any.
 */
public class ImageSubscription extends BaseSubscription
{
	private AdBrowser m_adBrowser;

	public ImageSubscription(SubscriptionKey key)
	{
		super(key);
	}

	/** The image source of the screen's pages. */
	public AdBrowser getAdBrowser()
	{
		return m_adBrowser;
	}

	public void setAdBrowser(AdBrowser adBrowser)
	{
		m_adBrowser = adBrowser;
	}
}
