package zenralio.shared.util;

/**
 * Checks a name the user typed into a name dialog (for example a new watchlist's name) and acts
 * on it; false keeps the dialog open.
 */
public interface NameValidator {

    boolean validate(String name);
}
