package orders;

/**
 * Why order rules are requested: the first request of an order ticket, or a later one after the
 * user changed the type, side, price cap or attached orders.
 */
public enum OrderRulesType {
    INITIAL,
    INITIAL_LIMIT,
    ON_RESUME,
    ORDER_TYPE_CHANGE,
    SIDE_CHANGE,
    ATTACH_BRACKET,
    PRICE_CAP_CHANGE,
    PRICE_CAP_CHANGE_AND_SAVE;

    public static boolean initial(OrderRulesType type) {
        return type == INITIAL || type == INITIAL_LIMIT;
    }

    /** A request that follows the first one and only refines the rules. */
    public static boolean secondary(OrderRulesType type) {
        return type != null && !initial(type) && type != ON_RESUME;
    }

    public static boolean priceCapChange(OrderRulesType type) {
        return type == PRICE_CAP_CHANGE || type == PRICE_CAP_CHANGE_AND_SAVE;
    }

    public static boolean attached(OrderRulesType type) {
        return type == ATTACH_BRACKET;
    }
}
