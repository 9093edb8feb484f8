package orders;

import control.AppLocale;

/**
 * The cost rule that applies to a contract's orders, as the rules name it: "display;ruleA;ruleB"
 * (the text shown, and the two parts of the rule; a second part makes it a stop rule). It is
 * priced with the contract's price rules.
 */
public class CostReportInfo {
    private final String m_key;
    private String m_display;
    private String m_ruleA;
    private String m_ruleB;
    private Double m_limitPrice;
    private final AppLocale m_priceRules;

    public CostReportInfo(String key, String display, String ruleA, String ruleB, AppLocale priceRules) {
        m_key = key;
        m_display = display;
        m_ruleA = ruleA;
        m_ruleB = ruleB;
        m_priceRules = priceRules;
    }

    /** The rule of a key; null for no key. */
    public static CostReportInfo create(String key, AppLocale priceRules) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        String[] parts = key.split(";", -1);
        return new CostReportInfo(key, parts[0], part(parts, 1), part(parts, 2), priceRules);
    }

    /**
     * The info text of an event contract's price row: its price and size with the other side's
     * matching price, then the text of the rule (its key) where there is one.
     */
    public static String formatInfo(String ruleKey, String price, String quantity, String oppositePrice) {
        String info = app.resources.AndroidResources.getFormattedString(zenralio.app.R.string.event_price_info,
                price != null ? price : "", quantity != null ? quantity : "", oppositePrice != null ? oppositePrice : "");
        CostReportInfo rule = create(ruleKey, null);
        return rule != null && !rule.getDisplay().isEmpty() ? info + "\n" + rule.getDisplay() : info;
    }

    /** The time in force the rule forces on new orders of the forced type (the key's fourth part), or null. */
    public String getForcedTif() {
        return part(m_key.split(";", -1), 3);
    }

    private static String part(String[] parts, int i) {
        return parts.length > i && !parts[i].isEmpty() ? parts[i] : null;
    }

    public String getKey() { return m_key; }
    public String getDisplay() { return m_display; }
    public String getRuleA() { return m_ruleA; }
    public String getRuleB() { return m_ruleB; }
    public AppLocale getPriceRules() { return m_priceRules; }

    /** Why the order's presets can't be used: the rule's text when it does not apply, else null. */
    public String errorMessage() { return isApplicable() ? null : m_display; }

    /** A rule with a first part applies to the order. */
    public boolean isApplicable() { return m_ruleA != null; }

    /** The account the rule names in its first part (an account id or allocation), or null. */
    public account.Account getAccount() {
        return m_ruleA != null ? account.AllocationDataHolder.findAccount(m_ruleA) : null;
    }

    /** Whether the rule's account is the default one: the rule names one. */
    public Boolean getFlag() {
        return getAccount() != null;
    }

    /** Whether the rule keeps the order within the day (it forces the DAY time in force); null when it forces none. */
    public Boolean isIntraday() {
        String tif = getForcedTif();
        return tif != null ? "DAY".equalsIgnoreCase(tif) : null;
    }

    /** A rule with a second part applies to the order's stop price. */
    public boolean isStopRule() { return m_ruleB != null; }

    @Override
    public String toString() {
        return "CostReportInfo[" + m_key + "]";
    }

    /** The rule's account is an allocation group, so the order may choose how it is shared out. */
    public boolean isAllocationEnabled() {
        final account.Account a = getAccount();
        return a != null && a.isAllocation();
    }

    /** A rule with a stop part allows an order with attached profit and loss orders. */
    public boolean allowsBracket() { return m_ruleB != null; }

    private OrderPreset m_defaultBrackets;

    /** The attached orders' preset (its profit-taker and stop-loss presets) for this rule, or null. */
    public OrderPreset getDefaultBrackets() { return m_defaultBrackets; }
    public void setDefaultBrackets(OrderPreset brackets) { m_defaultBrackets = brackets; }

    /** A rule that applies to the order can price it in a cost report. */
    public boolean allowsCostReport() { return isApplicable(); }

    /** The limit price the rule was priced with, or null. */
    public Double getLimitPrice() { return m_limitPrice; }

    /** Takes the parts of a newer rule into the kept one (parts the newer one lacks stay). */
    public static void merge(CostReportInfo kept, CostReportInfo newer) {
        if (kept == null || newer == null) {
            return;
        }
        if (newer.m_display != null) {
            kept.m_display = newer.m_display;
        }
        if (newer.m_ruleA != null) {
            kept.m_ruleA = newer.m_ruleA;
        }
        if (newer.m_ruleB != null) {
            kept.m_ruleB = newer.m_ruleB;
        }
        if (newer.m_limitPrice != null) {
            kept.m_limitPrice = newer.m_limitPrice;
        }
    }

    /** The rule of an attached order's rules request goes into the kept rule of the main order. */
    public static void mergeAttached(OrderRulesType type, CostReportInfo kept, CostReportInfo newer) {
        merge(kept, newer);
    }

    /** Prices the rule with the order's limit price. */
    public static void applyLimitPrice(CostReportInfo info, Double limitPrice, OrderRulesResponse response) {
        if (info != null) {
            info.m_limitPrice = limitPrice;
        }
    }

    /**
     * The order rules request of a ticket for the order as it is entered: the rules type, whether
     * the order is about to be transmitted, and each order field that is set (unset ones stay out).
     * An allocation preset the order context uses goes with it.
     */
    public static org.json.JSONObject buildRequest(zenralio.shared.activity.orders.OrderContext context, OrderRulesType type,
                                                   boolean transmit, Object quantity, Object cashQuantity, Object displaySize,
                                                   String orderType, Object limitPrice, Object stopPrice, Object trailingAmount,
                                                   Object auxPrice, Object ocaGroup, String tif, boolean outsideRth,
                                                   Object goodAfterTime, Object goodTillDate, Object orderRef, Object algoStrategy) {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("type", type != null ? type.toString() : null);
            json.put("transmit", transmit);
            json.put("outsideRth", outsideRth);
            Object[] fields = {"quantity", quantity, "cashQuantity", cashQuantity, "displaySize", displaySize,
                    "orderType", orderType, "limitPrice", limitPrice, "stopPrice", stopPrice,
                    "trailingAmount", trailingAmount, "auxPrice", auxPrice, "ocaGroup", ocaGroup, "tif", tif,
                    "goodAfterTime", goodAfterTime, "goodTillDate", goodTillDate, "orderRef", orderRef,
                    "algoStrategy", algoStrategy};
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    json.put((String) fields[i], fields[i + 1]);
                }
            }
            zenralio.shared.activity.orders.AllocationPreset preset = context != null
                    && Boolean.TRUE.equals(context.isAllocationPresetEnabled()) ? context.getAllocationPreset() : null;
            if (preset != null) {
                json.put("allocationAccount", preset.getAccountId());
                json.put("allocationMethod", preset.getMethodKey());
                json.put("allocationAmount", preset.getAmount());
            }
        } catch (org.json.JSONException e) {
            return null;
        }
        return json;
    }

    /** The overnight trading advert of the rule (the key's fifth part), or null. */
    public String overnightAdText() {
        return part(m_key.split(";", -1), 4);
    }

    /** Trading presets can be used: the rule applies to the order (see errorMessage). */
    public boolean presetsEnabled() {
        return isApplicable();
    }

    /**
     * The price range of an event contract's rule (the key's seventh to ninth parts: lowest price, highest price,
     * the payout of a contract), each priced with the contract's price rules; a part the key lacks is the unset price.
     */
    public control.PriceValue minPrice() { return rangePart(6); }
    public control.PriceValue maxPrice() { return rangePart(7); }
    public control.PriceValue ecPayout() { return rangePart(8); }

    private control.PriceValue rangePart(int index) {
        AppLocale rules = m_priceRules != null ? m_priceRules : AppLocale.getDefault();
        return rules.ruleFor(part(m_key.split(";", -1), index));
    }

    /** The underlying the presets were set for (the key's sixth part), or null for presets of every ticker. */
    public String hasUnderlyingName() {
        return part(m_key.split(";", -1), 5);
    }
}
