package control;

import app.contracts2.ConidEx;

/** What a contract's details screen is opened with: the contract and its security type. */
public interface Producer {

    /** The contract (conid and exchange). */
    ConidEx getContractType();

    /** The contract's security type code (STK, OPT, ...), or null while unknown. */
    String getActiveSecType();
}
