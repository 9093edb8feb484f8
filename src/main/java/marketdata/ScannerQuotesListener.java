package marketdata;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import control.AppConfig;
import messages.ApiError;

/**
 * Hears the results of a scanner subscription: each reply's DATA lists the contracts found (their
 * conid@exchange, separated by ';'), in result order; a refused request gives its errors.
 */
public interface ScannerQuotesListener extends AppConfig.MessageHandler {

    /** The contracts found (ContractDetailsBuilder), in result order. */
    void onQuotes(List quotes);

    void onErrors(String[] errors);

    @Override
    default void onMessage(ApiError reply) {
        List<ContractDetailsBuilder> quotes = new ArrayList<>();
        String data = reply.getPayload();
        if (data != null) {
            for (String conidEx : data.split(";")) {
                if (!conidEx.trim().isEmpty()) {
                    quotes.add(new ContractDetailsBuilder(new ConidEx(conidEx.trim())));
                }
            }
        }
        onQuotes(quotes);
    }

    @Override
    default void onFailure(String reason) {
        onErrors(new String[] {reason});
    }
}
