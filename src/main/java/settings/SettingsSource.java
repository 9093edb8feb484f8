package settings;

/**
 * A source of the user's settings (the profile the app's settings are read from).
 */
public interface SettingsSource {
}
