package fyiconfig;

/**
 * The configuration of the notification (FYI) types the user can receive.
 */
public interface FyiConfig {
}
