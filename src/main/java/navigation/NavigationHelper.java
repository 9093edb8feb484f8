package navigation;

import android.app.Activity;
import android.os.Bundle;

import app.contracts.select.ContractSelectedParcelable;

import zenralio.activity.combo.OptionChainActivity;

/**
 * Routes of the contract search to the screens that a picked contract opens.
 */
public final class NavigationHelper {

    private static final OptionChainRouter OPTION_CHAIN_ROUTER = new OptionChainRouter();

    private NavigationHelper() {
    }

    public static OptionChainRouter optionChainRouter() {
        return OPTION_CHAIN_ROUTER;
    }

    /** Opens the option chain of a picked contract's underlying. */
    public static class OptionChainRouter {

        /** The extras that make the option chain show the underlying of the picked contract. */
        public Bundle optionChainExtras(Activity activity, ContractSelectedParcelable contract, String underlyingSymbol) {
            return OptionChainActivity.getStartActivityIntent(activity, contract.underlying().toKey(), underlyingSymbol,
                    contract.secType(), contract.secType(), false, 0).getExtras();
        }
    }
}
