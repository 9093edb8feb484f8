package control;

/**
 * The brand the app runs as. A partner brand (set by the start-up configuration) gets the
 * partner's order disclaimer on the order ticket.
 */
public final class BrandConfig {

    private static volatile String s_partner;

    private BrandConfig() {
    }

    public static void setPartnerBrand(String partner) {
        s_partner = partner;
    }

    public static boolean isPartnerBrand() {
        return s_partner != null && !s_partner.isEmpty();
    }
}
