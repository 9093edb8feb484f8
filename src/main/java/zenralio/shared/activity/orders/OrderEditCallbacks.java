package zenralio.shared.activity.orders;

/** What an order ticket's activity offers its fragment and its menus. */
public interface OrderEditCallbacks {

    /** Opens the ticket again for the contract's overnight trading venue. */
    void switchToOvernightTrading();

    /** Whether the ticket's ads may offer the SMS sign-up. */
    boolean allowSmsToLorvaViaAds();
}
