package zenralio.shared.options;

/**
 * Parameters of the options wizard screen. (Written by the framework part for the navigation
 * API; the options part owns and extends it.)
 */
public class OptionsWizardParams {
}
