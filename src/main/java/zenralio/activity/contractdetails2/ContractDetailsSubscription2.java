package zenralio.activity.contractdetails2;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.section.chart.ChartSectionSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;

/**
 * The open contract details screens by their index (the intent counter of the screen), so that
 * screens opened from one (the full-screen chart, the price-select chart) take over its chart.
 */
public final class ContractDetailsSubscription2 {
    private static final Map<Integer, WeakReference<ContractDetailsSubscriptionManager>> s_screens = new ConcurrentHashMap<>();

    private ContractDetailsSubscription2() {
    }

    public static void register(int index, ContractDetailsSubscriptionManager screen) {
        s_screens.put(index, new WeakReference<>(screen));
    }

    public static void unregister(int index, ContractDetailsSubscriptionManager screen) {
        WeakReference<ContractDetailsSubscriptionManager> ref = s_screens.get(index);
        if (ref != null && (ref.get() == null || ref.get() == screen)) {
            s_screens.remove(index);
        }
    }

    /** The chart state of the details screen with the index; null when it has no chart section. */
    public static ChartActivity findSubscription(int index) {
        WeakReference<ContractDetailsSubscriptionManager> ref = s_screens.get(index);
        ContractDetailsSubscriptionManager screen = ref != null ? ref.get() : null;
        if (screen == null) {
            return null;
        }
        BaseSubscription chart = screen.locateSubscription(ContractDetails4SectionDescriptor.CHART);
        return chart instanceof ChartSectionSubscription ? ((ChartSectionSubscription) chart).getChartSubscription() : null;
    }
}
