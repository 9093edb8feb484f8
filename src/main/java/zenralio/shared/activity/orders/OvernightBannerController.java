package zenralio.shared.activity.orders;

import android.view.View;

import zenralio.activity.orders.OvernightTradingScheduleResponse;

import zenralio.shared.util.BaseUIUtil;

/**
 * The overnight trading banner of an order ticket: shown while the ticket has an overnight
 * schedule to tell of, hidden otherwise; its close button closes it for good (the fragment keeps
 * the closed banner's id).
 */
public class OvernightBannerController {

    private final View m_banner;
    private final BaseOrderEditFragment m_fragment;

    public OvernightBannerController(View banner, BaseOrderEditFragment fragment) {
        m_banner = banner;
        m_fragment = fragment;
        View close = banner != null ? banner.findViewById(app.resources.ids.ViewIds.close_button) : null;
        if (close != null) {
            close.setOnClickListener(v -> {
                m_fragment.closeOvernightTradingBanner(null, true);
                BaseUIUtil.setVisibleOrGone(m_banner, false);
            });
        }
    }

    /** Shows the banner for a schedule, hides it without one. */
    public void update(OvernightTradingScheduleResponse schedule) {
        BaseUIUtil.setVisibleOrGone(m_banner, schedule != null && m_fragment.showOvernightTradingBanner());
    }
}
