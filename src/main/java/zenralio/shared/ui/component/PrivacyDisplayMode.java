package zenralio.shared.ui.component;

/**
 * How a privacy-aware text view shows its value: NORMAL always shows it; HIDE masks it while the
 * app's privacy mode is on.
 */
public enum PrivacyDisplayMode {
    NORMAL, HIDE
}
