package featureintro;

/**
 * The one-time introductions of new features. A screen that can show them is a FeatureIntroHost.
 */
public final class FeatureIntro {
    private FeatureIntro() {
    }

    /** A screen that shows a feature introduction when one is due. */
    public interface FeatureIntroHost {
        void checkFeatureIntro();
    }
}
