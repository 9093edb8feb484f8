/*
 * Hosts the futures delivery intent web page as a WebDrivenFragment of type IServer. Its
 * DeliveryIntentSubscription names the page file.
 */
package zenralio.activity.futuredelivery;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.activity.base.BaseSubscription;

import melneno.WebAppType;

/** Shows the futures delivery intent page. */
public class DeliveryIntentFragment extends WebDrivenFragment<DeliveryIntentSubscription> {

    @Override
    public String loggerName() {
        return "DeliveryIntentFragment";
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.IServer;
    }

    @Override
    public DeliveryIntentSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // Only the key is needed; the extra arguments are ignored.
        return new DeliveryIntentSubscription(key);
    }
}
