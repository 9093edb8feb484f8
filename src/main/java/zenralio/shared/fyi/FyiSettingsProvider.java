package zenralio.shared.fyi;

/**
 * Source of the FYI settings data, plus the refreshFyi trigger.
 */
public interface FyiSettingsProvider{
    FyiSettingsSubscriptionLogic.FyiConfigurationData getFyiSettings();

    void refreshFyi();

    /** The settings data the screen is built from (null until loaded). */
    default FyiSettingsSubscriptionLogic.FyiConfigurationData getConfigurationData() {
        return getFyiSettings();
    }

    /** Stops following the settings; implemented by the subscription that provides them. */
    void unsubscribe();
}
