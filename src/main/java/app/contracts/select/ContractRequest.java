package app.contracts.select;

import contract.ContractDetailsBuilder;
import k.ContractSpec;

/** A selector's pick as the owner takes it (BriteZaListener.onItemSelected). */
public class ContractRequest extends ContractSelectedParcelable {

    public ContractRequest(ContractSpec spec) {
        super(spec.toDetails(), spec.symbol, spec.exchange);
    }

    /** The picked contract. */
    public ContractDetailsBuilder getContract() {
        return getQuoteItem();
    }
}
