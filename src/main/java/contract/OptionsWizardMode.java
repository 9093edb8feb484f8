package contract;

/** What the options wizard does with the option the user picks. */
public enum OptionsWizardMode {
    /** The option is opened, not added to a list. */
    DO_NOT_ADD,
    /** The option replaces the option chain's current selection. */
    REPLACE_OPTION_CHAIN,
    /** The option is added to the current list. */
    ADD_TO_LIST;

    /** The mode's value in an intent extra. */
    public final int id = ordinal();
}
