package zenralio.fyi;

import fyiconfig.FyiConfig;

/**
 * The app's notification (FYI) configuration.
 */
public class FYIConfigurationFactory implements FyiConfig {

    public static final FYIConfigurationFactory INSTANCE = new FYIConfigurationFactory();
}
