package control;

import app.contracts2.ConidEx;

/** A contract the user picked: its symbol, its id on the server and its security type code. */
public interface ContractSelection {
    String getSelectedSymbol();
    ConidEx getSelectedConidEx();
    String getSelectedSecType();
}
