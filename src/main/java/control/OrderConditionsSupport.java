package control;

import utils.FeaturesHelper;

/** Whether orders may carry conditions (the session's "ORDER_CONDITIONS" feature). */
public final class OrderConditionsSupport {

    private OrderConditionsSupport() {
    }

    public static boolean isEnabled() {
        return FeaturesHelper.instance().isEnabled("ORDER_CONDITIONS");
    }
}
