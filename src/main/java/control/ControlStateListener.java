package control;

/**
 * Told when a feature switch changes (registered through AppConfig.listeners()).
 */
public interface ControlStateListener {
    void onStateChanged(FeatureFlags key, boolean value);
}
