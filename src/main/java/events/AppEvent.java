package events;

/**
 * Something the app wants to show the user when a screen can (an in-app message with an action).
 * Events are queued in AppEventQueue and taken by the screen on top.
 */
public interface AppEvent {
}
