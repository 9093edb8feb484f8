/*
 * Catalogues app links, each constant tying a LinkTypes group to a string link id and, for most, a
 * UserAccessRight. A static initializer walks values() once and fills two lookup maps. One is
 * keyed by link id and the other groups constants by link type, so getByLinkKey and getByLinkType
 * are plain map reads. Constants built with the two-argument constructor carry no access right,
 * which isUarApplicable reports.
 */
package links;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pb.LinkTypes;

import uar.UserAccessRight;

public enum LinksDescriptor {
    TRADE_REPORTS(LinkTypes.j, "RM_TRADE_CONFIRMATIONS", UserAccessRight.TRADE_CONFIRMATIONS),
    TRANSACTION_HISTORY(LinkTypes.j, "VIEW_TRANS_HISTORY", UserAccessRight.FINANCIAL_HISTORY),
    BILL_PAY(LinkTypes.j, "BILL_PAY", UserAccessRight.FINANCIAL_OUTBOUND),
    TRANSFER_FUNDS_DEPOSIT(LinkTypes.j, "TransferFunds_DEPOSIT", UserAccessRight.FINANCIAL_INBOUND),
    TRANSFER_FUNDS_WITHDRAWAL(LinkTypes.j, "TransferFunds_WITHDRAWAL", UserAccessRight.FINANCIAL_OUTBOUND),

    TRANSFER_POSITIONS(LinkTypes.j, "POSITION_MGMT", UserAccessRight.POSITION_TRANSFERS),
    CRYPTO_TRANSFERS(LinkTypes.j, "TransferFunds_CRYPTO", UserAccessRight.POSITION_TRANSFERS),

    ACTIVITY_STATEMENTS(LinkTypes.h, "RM_STATEMENTS", UserAccessRight.ACTIVITY_STATEMENTS),
    TAX_FORMS(LinkTypes.h, "RM_TAX_FORMS", UserAccessRight.TAX_FORMS),
    PORTFOLIO_ANALYST(LinkTypes.h, "RM_PORTFOLIO_ANALYST_PDF_REPORTS", UserAccessRight.PORTFOLIOANALYST),
    MESSAGE_CENTER(LinkTypes.h, "CS_WEB_TICKET", UserAccessRight.MESSAGE_CENTER),
    MARKET_DATA_PERMISSIONS(LinkTypes.h, "TA_MARKET_DATA", UserAccessRight.DATA_PERM),
    TRADING_PERMISSIONS(LinkTypes.h, "TA_TRADE_PERM_BETA", UserAccessRight.TRADE_PERM),
    CLOSE_ACCOUNT(LinkTypes.h, "CLOSE_ACCOUNT", UserAccessRight.CLOSURE),
    IPO_SUBSCRIPTION(LinkTypes.h, "IpoSubscription", UserAccessRight.TWS),

    STATEMENTS_AND_TAX(LinkTypes.M, "STATEMENTS_AND_TAX"),
    TRANSACTION_HISTORY_NEW(LinkTypes.M, "VIEW_TRANS_HISTORY", UserAccessRight.FINANCIAL_HISTORY),
    ACTIVITY_STATEMENTS_NEW(LinkTypes.M, "RM_STATEMENTS", UserAccessRight.ACTIVITY_STATEMENTS),
    TRADE_REPORTS_NEW(LinkTypes.M, "RM_TRADE_CONFIRMATIONS", UserAccessRight.TRADE_CONFIRMATIONS),
    TAX_FORMS_NEW(LinkTypes.M, "RM_TAX_FORMS", UserAccessRight.TAX_FORMS),

    GETTING_STARTED_FAQ(LinkTypes.e, "Getting Started FAQ"),
    INTRO_VIDEO(LinkTypes.e, "Android Intro Video"),

    FUND_DEPOSIT(LinkTypes.l, LinkTypes.l.getLinkId(), UserAccessRight.FINANCIAL_INBOUND),
    FUND_WITHDRAW(LinkTypes.m, LinkTypes.m.getLinkId(), UserAccessRight.FINANCIAL_OUTBOUND)
    ;

    /**
     * Several ids repeat: VIEW_TRANS_HISTORY, RM_STATEMENTS, RM_TRADE_CONFIRMATIONS and
     * RM_TAX_FORMS each belong to an older constant and a _NEW one. Because values() runs in
     * declaration order and put overwrites, the later _NEW constant ends up under each shared key.
     */
    private static final Map<String, LinksDescriptor> s_mapByLinkKey;
    /**
     * Each list keeps declaration order; the list for LinkTypes.e, for example, holds
     * GETTING_STARTED_FAQ before INTRO_VIDEO.
     */
    private static final Map<LinkTypes, List<LinksDescriptor>> s_mapByLinkType;

    static {
        s_mapByLinkKey = new HashMap<>();
        s_mapByLinkType = new HashMap<>();
        for (LinksDescriptor desc : LinksDescriptor.values()) {
            s_mapByLinkKey.put(desc.linkId, desc);
            s_mapByLinkType.computeIfAbsent(desc.linkType, k -> new ArrayList<>()).add(desc);
        }
    }

    private final LinkTypes linkType;
    private final String linkId;
    private final UserAccessRight uarKey;

    LinksDescriptor(LinkTypes linkType, String linkId) {
        this(linkType, linkId, null);
    }

    LinksDescriptor(LinkTypes linkType, String linkId, UserAccessRight uarKey) {
        this.linkType = linkType;
        this.linkId = linkId;
        this.uarKey = uarKey;
    }

    /**
     * Returns null for an id no constant uses; getByLinkKey("RM_TAX_FORMS") yields TAX_FORMS_NEW,
     * not TAX_FORMS.
     */
    public static LinksDescriptor getByLinkKey(String key) {
        return s_mapByLinkKey.get(key);
    }

    /**
     * Returns null rather than an empty list for a type with no constants, and hands back the
     * map's own list, so all callers share one list instance per type.
     */
    public static List<LinksDescriptor> getByLinkType(LinkTypes type) {
        return s_mapByLinkType.get(type);
    }

    /**
     * False for STATEMENTS_AND_TAX, GETTING_STARTED_FAQ and INTRO_VIDEO, the constants built
     * without a UserAccessRight; uar() returns null for them.
     */
    public boolean isUarApplicable() {
        return uarKey != null;
    }

    public String linkId() {
        return linkId;
    }

    public LinkTypes linkType() {
        return linkType;
    }

    public UserAccessRight uar() {
        return uarKey;
    }
}
