package zenralio.activity.futuredelivery;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.shared.activity.base.BaseSubscription;

/** The futures delivery intent page of the web-app host. */
public class DeliveryIntentSubscription extends WebDrivenSubscription {

    public DeliveryIntentSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public String getHtmlPage() {
        return "delivery.html";
    }
}
