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

    /** The introductions shown one after another: when one is dismissed its screen checks for the next. */
    public static class IntroSequence {
        public void onIntroDismissed(Object host) {
            if (host instanceof FeatureIntroHost
                    && !(host instanceof android.app.Activity && ((android.app.Activity) host).isFinishing())) {
                ((FeatureIntroHost) host).checkFeatureIntro();
            }
        }
    }
}
