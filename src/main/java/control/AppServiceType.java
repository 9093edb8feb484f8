package control;

/** External services that know the app under a service name. */
public enum AppServiceType {
    TELEMETRY,
    PUSH,
    FEEDBACK
}
