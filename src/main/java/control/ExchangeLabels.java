package control;

import strings.StringUtils;

/** The exchange label shown next to a contract. */
public final class ExchangeLabels {

    private ExchangeLabels() {
    }

    /**
     * The exchange of the contract's id when it names one, else the contract's own exchange
     * (null when neither is known).
     */
    public static String getLabel(String conidExExchange, String exchange) {
        return StringUtils.isNotEmpty(conidExExchange) ? conidExExchange : exchange;
    }
}
