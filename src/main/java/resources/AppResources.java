package resources;

import app.resources.AndroidResources;

/**
 * The app's colours and texts by resource id (see app.resources.AndroidResources).
 */
public final class AppResources {

    private AppResources() {
    }

    public static int getColor(int colorId) {
        return AndroidResources.getColor(colorId);
    }

    public static String getString(int stringId) {
        return AndroidResources.getString(stringId);
    }
}
