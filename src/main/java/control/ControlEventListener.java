package control;

/**
 * Told of named app events (registered through AppConfig.listeners()).
 */
public interface ControlEventListener {
    void onEvent(String eventName, Object data);
}
