package zenralio.shared.activity.orders.oe2;

/** The editors of the order ticket's parameter rows, one per value the user can edit. */
public enum Oe2EditorType {
    ACCOUNT(zenralio.app.R.string.oe2_editor_account),
    ORDER_TYPE(zenralio.app.R.string.ORDER_TYPE_2),
    LIMIT_PRICE(zenralio.app.R.string.oe2_editor_limit_price),
    STOP_PRICE(zenralio.app.R.string.oe2_editor_stop_price),
    QUANTITY(zenralio.app.R.string.QUANTITY),
    AMOUNT(zenralio.app.R.string.oe2_editor_amount),
    TIF(zenralio.app.R.string.oe2_editor_tif),
    MARKET_HOURS(zenralio.app.R.string.oe2_editor_market_hours),
    ORDER_STATUS_DETAILS(zenralio.app.R.string.oe2_editor_order_status_details);

    private final int m_title;

    Oe2EditorType(int title) {
        m_title = title;
    }

    /** The row's name: the title of its editor sheet. */
    public int title() {
        return m_title;
    }
}
