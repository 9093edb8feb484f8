package zenralio.activity.fyi;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.fyi.BaseFyiListLogic;
import zenralio.shared.fyi.DefaultFyiListLogic;

/**
 * The FYI tab of the notifications screen: the list of the user's notifications.
 */
public class FyiFragment extends BaseFyiFragment<FyiSubscription2> {

    @Override
    public FyiSubscription2 createSubscription(BaseSubscription.SubscriptionKey key, Object... extraData) {
        return new FyiSubscription2(key);
    }

    @Override
    public BaseFyiListLogic createListLogic() {
        return new DefaultFyiListLogic(this);
    }

    @Override
    public String loggerName() {
        return "FyiFragment";
    }
}
