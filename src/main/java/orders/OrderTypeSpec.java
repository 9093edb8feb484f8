package orders;

/**
 * The order type a ticket field is meant for (a field of one order type's form). Fields compare specs
 * by identity: BaseOrderEntryDataHolder.DEFAULT_SPEC is the spec of the default form.
 */
public final class OrderTypeSpec {
    private final OrderTypeToken m_orderType;

    public OrderTypeSpec(OrderTypeToken orderType) {
        m_orderType = orderType;
    }

    public OrderTypeToken getOrderType() {
        return m_orderType;
    }

    @Override
    public String toString() {
        return "OrderTypeSpec[" + m_orderType + "]";
    }
}
