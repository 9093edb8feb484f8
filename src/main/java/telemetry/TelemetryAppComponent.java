package telemetry;

/**
 * The app component that a screen reports telemetry under.
 */
public enum TelemetryAppComponent {
    Empty,
    PritaTo
}
