package zenralio.shared.app;

import zenralio.app.R;
import zenralio.shared.util.DeviceInfo;

import app.resources.AndroidResources;

import strings.StringUtils;

/**
 * Branding of a partner-branded build: the partner's name, shown where the app says who offers it.
 */
public final class PartnerBranding {
    public static final PartnerBranding instance = new PartnerBranding();

    private volatile String m_partnerName;

    private PartnerBranding() {
    }

    public void setPartnerName(String partnerName) {
        m_partnerName = partnerName;
    }

    public String partnerName() {
        return m_partnerName;
    }

    /** "by" the partner; without a partner name the app's own label. */
    public String impactByLabel() {
        final String partner = m_partnerName;
        return StringUtils.isNotEmpty(partner)
            ? AndroidResources.getFormattedString(R.string.settings_impact_by, partner)
            : DeviceInfo.defaultImpactByLabel();
    }
}
