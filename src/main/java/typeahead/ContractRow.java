/*
 * Leaf row for one contract inside a section, holding the contract, its section, the highlight
 * flag and the view type that SecurityRow chose for it. Holders read the contract's name,
 * tradability and security type through it.
 */
package typeahead;

import app.contracts2.ContractSection;
import contract.Contract;

import java.util.List;

public class ContractRow implements RowItem {
    public final Contract contract;
    public final ContractSection security;
    public final boolean highlighted;
    public final int viewType;

    public ContractRow(ContractSection security, Contract contract, boolean highlighted, int viewType) {
        this.contract = contract;
        this.security = security;
        this.highlighted = highlighted;
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public List getChildNodes() {
        // Returns null, not an empty list; getChildCount gives 0 for callers that only count
        // children.
        return null;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isTradable() {
        return contract.isTradable();
    }

    public String getConidKey() {
        // Returns the contract's security type, which DerivativeHolder checks against the
        // watchlist contract types.
        return contract.getSecType();
    }

    public String getDisplayName() {
        return contract.getDisplayName();
    }

    public Contract getContract() {
        return contract;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    public ContractSection getSecurity() {
        return security;
    }
}
