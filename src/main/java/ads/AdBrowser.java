package ads;

/**
 * Source of the images shown by the image pager screens. No images are served to this app, so a
 * screen's subscription holds none (see ImageSubscription.getAdBrowser).
 */
public class AdBrowser {
}
