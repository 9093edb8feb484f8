package pb;

/**
 * Kinds of server-provided links. A links request (ControlManager.requestLinks) asks for one
 * kind; the answer maps link ids to LinkInfo. The key is the kind's name as the server knows it.
 */
public enum LinkTypes {
    M,
    e,
    h,
    j,
    l,
    m,
    COST_REPORT,
    COST_REPORT_GET,
    COST_REPORT_GET_COMBO,
    COST_REPORT_LINKS,
    COST_REPORT_SEND,
    COST_REPORT_SEND_COMBO,
    CQE_SERVICES,
    ENTRY_POINTS,
    FAQ_TAG,
    IMAGE_SEARCH,
    IMPACT_MODEL,
    IMPACT_SEARCH,
    LEARN_MORE_CRYPTO,
    MARKETPLACE,
    PARTITION,
    PRIMARY_LINK,
    REST_API,
    TRADE;

    public String key() {
        return name();
    }

    public String getKey() {
        return name();
    }

    /** The id of the single link of this kind (for kinds that carry one link). */
    public String getLinkId() {
        return name();
    }

    public static LinkTypes fromKey(String key) {
        for (LinkTypes t : values()) {
            if (t.name().equals(key)) {
                return t;
            }
        }
        return null;
    }
}
