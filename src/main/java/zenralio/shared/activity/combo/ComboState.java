package zenralio.shared.activity.combo;

/**
 * State of the combo (multi-leg) order being built in the option chain
 * (SubscriptionManager.getComboSubscription).
 */
public class ComboState {
}
