package screens;

/**
 * Marks a screen that shows nothing of its own and only forwards to another screen.
 */
public interface BlankScreen {
}
