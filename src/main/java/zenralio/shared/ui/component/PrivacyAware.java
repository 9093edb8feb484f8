package zenralio.shared.ui.component;

/**
 * A setter and getter pair for a privacy-mode flag.
 */
public interface PrivacyAware {
    void privacyMode(boolean privacy);
    boolean privacyMode();
}
