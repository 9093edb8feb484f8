package events;

/**
 * Something that happened in the app and is queued for the screens (see AppEventQueue), for
 * example an in-app message to show.
 */
public interface AppEvent {
}
