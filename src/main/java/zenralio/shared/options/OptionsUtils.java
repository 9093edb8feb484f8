package zenralio.shared.options;

/**
 * Option chain helpers.
 */
public abstract class OptionsUtils {

    /** How the combo (option strategy) web app starts. */
    public enum ComboWebAppStartupMode {
        REGULAR,
        SINGLE_SELECTION,
        MULTIPLE_SELECTION;

        public static final String EXTRA = "zenralio.options.combo_web_app_startup_mode";

        /** Puts the mode (by name) into the intent of the screen it starts. */
        public void putIntoIntent(android.content.Intent intent) {
            intent.putExtra(EXTRA, name());
        }
    }

    /**
     * What the combo web app starts with: startup mode, underlying, its symbol, its region type
     * (stock, index, forex) and the option type; fromSearch tells that a contract search opens it.
     */
    public static class OptionsParamsBuilder {
        public final ComboWebAppStartupMode mode;
        public final app.contracts2.ConidEx underlying;
        public final String symbol;
        public final app.contracts2.SecurityType region;
        public final app.contracts2.SecurityType optionType;
        public final boolean fromSearch;

        private OptionsParamsBuilder(ComboWebAppStartupMode mode, app.contracts2.ConidEx underlying, String symbol,
                                     app.contracts2.SecurityType region, app.contracts2.SecurityType optionType,
                                     boolean fromSearch) {
            this.mode = mode;
            this.underlying = underlying;
            this.symbol = symbol;
            this.region = region;
            this.optionType = optionType;
            this.fromSearch = fromSearch;
        }

        public static OptionsParamsBuilder build(ComboWebAppStartupMode mode, app.contracts2.ConidEx underlying,
                                                 String symbol, app.contracts2.SecurityType region,
                                                 app.contracts2.SecurityType optionType, boolean fromSearch) {
            return new OptionsParamsBuilder(mode, underlying, symbol, region, optionType, fromSearch);
        }
    }

    /**
     * A regular combo web app start for a held option: its underlying (region: stock for options,
     * futures for futures options), its trading class as the symbol, and the held leg with its size.
     */
    public static class ComboParams extends OptionsParamsBuilder {
        public final android.util.Pair<app.contracts2.ConidEx, Double> leg;

        private ComboParams(app.contracts2.ConidEx underlying, String tradingClass, app.contracts2.SecurityType optionType,
                            android.util.Pair<app.contracts2.ConidEx, Double> leg, boolean fromSearch) {
            super(ComboWebAppStartupMode.REGULAR, underlying, tradingClass,
                  optionType == app.contracts2.SecurityType.FUTURES_OPTIONS ? app.contracts2.SecurityType.FUTURES : app.contracts2.SecurityType.STOCK,
                  optionType, fromSearch);
            this.leg = leg;
        }

        public static ComboParams of(app.contracts2.ConidEx underlying, String tradingClass, app.contracts2.SecurityType optionType,
                                     android.util.Pair<app.contracts2.ConidEx, Double> leg, boolean fromSearch) {
            return new ComboParams(underlying, tradingClass, optionType, leg, fromSearch);
        }
    }

    /** A row of the option chain's ticker. */
    public static class TickerRow {
    }

    /**
     * The underlying an option chain opens for: its "conid@exchange" key, symbol and security
     * type; forced: opened by the app rather than picked by the user.
     */
    public static class OptionsParams extends TickerRow {
        public final String conidEx;
        public final String symbol;
        public final String secType;
        public final boolean forced;

        public OptionsParams(String conidEx, String symbol, String secType, boolean forced) {
            this.conidEx = conidEx;
            this.symbol = symbol;
            this.secType = secType;
            this.forced = forced;
        }

        /** The option chain of the record's contract, opened the regular way. */
        public static OptionsParams prepareParamsRegularMode(control.Record record, boolean forced) {
            return new OptionsParams(record.getConidExch(), record.getSymbol(), record.getSecType(), forced);
        }
    }

    /** Parameters of an option alert. */
    public static class AlertParams {
    }
}
