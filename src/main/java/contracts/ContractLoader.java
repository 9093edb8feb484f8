package contracts;

import android.content.Context;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import control.AppConfig;

/** Asks the server for a contract's record (its data), seeding the record with the known security type. */
public final class ContractLoader {
    private ContractLoader() {
    }

    public static void requestContract(Context context, ConidEx conidEx, SecurityType type) {
        AppConfig.instance().requestRecord(AppConfig.instance().getRecord(conidEx, type, null));
    }
}
