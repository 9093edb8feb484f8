package app.resources;

/**
 * Reads string resources of the app for code that has no context at hand.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    /** The text of the string resource with this id. */
    public static String getStringResource(int id) {
        return AndroidResources.getString(id);
    }
}
