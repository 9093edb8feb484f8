package zenralio.shared.options;

/**
 * Parameters of the options wizard screen.
 */
public class OptionsWizardParams {
    /** The underlying's conid, the option type code (OPT, FOP...) and the underlying's symbol. */
    public final String conid;
    public final String typeCode;
    public final String symbol;

    public OptionsWizardParams() {
        this(null, null, null);
    }

    public OptionsWizardParams(String conid, String typeCode, String symbol) {
        this.conid = conid;
        this.typeCode = typeCode;
        this.symbol = symbol;
    }
}
