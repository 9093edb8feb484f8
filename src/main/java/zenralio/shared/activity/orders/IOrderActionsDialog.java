package zenralio.shared.activity.orders;

/** The subscription of a placed order's screen, as the order's actions need it. */
public interface IOrderActionsDialog {

    /** The id (timestamp) of the placed order, or null for a new order. */
    Long getOrderTimestamp();
}
