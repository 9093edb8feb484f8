package app.android;

/**
 * Intent factory specialising {@link IntentFactory}.
 */
public interface ExtendedIntentFactory extends IntentFactory {
}
