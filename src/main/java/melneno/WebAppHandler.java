package melneno;

/**
 * Handles the payloads of a section web app's own messages (those the app's built-in actions don't
 * take); see m3.WebDrivenSubscription2#webAppHandler.
 */
public interface WebAppHandler extends WebDrivenMessageHandler {
}
