package launchpad;

/**
 * Market data source of the trade launchpad (ServiceLocator.getMarketData).
 */
public interface LaunchpadProvider {
}
