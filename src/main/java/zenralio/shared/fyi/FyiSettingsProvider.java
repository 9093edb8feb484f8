package zenralio.shared.fyi;

/**
 * Source of the FYI settings data, plus the refreshFyi trigger.
 */
public interface FyiSettingsProvider{
    FyiSettingsSubscriptionLogic.FyiConfigurationData getFyiSettings();

    void refreshFyi();
}
