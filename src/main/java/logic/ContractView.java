package logic;

import app.contracts.select.ContractSelectedParcelable;

/** A screen that shows one contract chosen from a contract source. */
public interface ContractView {
    String getSymbol();

    String getDescription();

    void select(int index);

    void setValues(String spread, String qty, String quote);

    void handleAction(String action);

    void onContractSelected(ContractSelectedParcelable data);
}
