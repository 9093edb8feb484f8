package subscription;

import java.util.Map;

import control.ControlManager;

import pb.LinkInfo;

import melneno.WebDrivenEvent;

import pb.LinkCallback;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * State of the homepage screen: the homepage is a hosted web app whose address the links service
 * hands out under the key {@link #LINK_KEY}. The subscription asks for it once and loads it.
 */
public class HomepageSubscription extends WebDrivenSubscription {
    public static final String LINK_KEY = "HOMEPAGE";

    public HomepageSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void initWebApp() {
        ControlManager.getInstance().requestLinks(LINK_KEY, new LinkCallback() {
            @Override
            public void onLinksReceived(Map links) {
                final LinkInfo link = ControlManager.findLink(LINK_KEY, links);
                final WebDrivenEvent event = link != null
                        ? WebDrivenEvent.load(link.url())
                        : WebDrivenEvent.error(404, "no homepage link");
                BaseTwsPlatform.runOnUiThread(() -> handleWebAppMessage(event));
            }

            @Override
            public void onError(String reason) {
                BaseTwsPlatform.runOnUiThread(() -> handleWebAppMessage(WebDrivenEvent.error(503, reason)));
            }
        });
    }
}
