/*
 * Section row holding a ContractSection and the search pattern, with one ContractRow child for
 * each contract that filterContracts keeps for the options wizard mode. The children are built in
 * the constructor and rebuilt in place by refreshChildren, which applyExpansion calls to rebuild
 * with highlightAll set. Holders read the symbol, names, exchange and pattern through this row
 * when binding.
 */
package typeahead;

import app.contracts2.ContractSection;

import contract.Contract;
import contract.OptionsWizardMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import utils.Logger;

public class SecurityRow implements RowItem
{
    public final ContractSection security;
    public final Pattern pattern;
    /**
     * Built once and never replaced; rebuildChildren clears and refills this same list.
     */
    public final List children;
    public final boolean highlight;
    public final OptionsWizardMode mode;

    public SecurityRow(ContractSection security, Pattern pattern, boolean highlight,
                boolean highlightAll, OptionsWizardMode mode) {
        this.security = security;
        this.pattern = pattern;
        this.children = new ArrayList<>();
        this.highlight = highlight;
        this.mode = mode;
        rebuildChildren(highlightAll);
    }

    @Override
    public int getViewType() {
        return QueryContractAdapter.EXPANDABLE_CONTRACT_VIEW_TYPE;
    }

    @Override
    public List getChildNodes() {
        return children;
    }

    public String getSymbol() {
        return security.getSymbol();
    }

    public String getFirstContractKey() {
        List<Contract> contracts = security.getContracts();
        // Returns null when hasItems reports no contracts.
        if (Logger.hasItems(contracts)) {
            return contracts.get(0).getKey();
        }

        return null;
    }

    /**
     * Refills the same list object, so anyone holding getChildNodes sees the new children.
     * Example: three kept contracts give view types DERIVATIVE, DERIVATIVE and
     * INDENTED_DERIVATIVE, so only the last gets the indented style.
     */
    public final void rebuildChildren(boolean highlightAll) {
        children.clear();
        // The contracts visible for highlightAll, the full contract list and mode go to
        // filterContracts, and its result alone decides the children.
        final List<Contract> contracts = ContractSection.filterContracts(security.getVisibleContracts(highlightAll), security.getContracts(), mode);
        for (int i = 0; i < contracts.size(); i++) {
            final Contract contract = contracts.get(i);
            final boolean isLast = i == contracts.size() - 1;
            children.add(new ContractRow(
                    security, contract, highlight,
                    isLast ?
                            QueryContractAdapter.INDENTED_DERIVATIVE_VIEW_TYPE :
                            QueryContractAdapter.DERIVATIVE_VIEW_TYPE));
        }
    }

    public String getFirstContractName() {
        List<Contract> contracts = security.getContracts();
        if (Logger.hasItems(contracts)) {
            return contracts.get(0).getName();
        }

        return null;
    }

    public String getCompanyName() {
        return security.getCompanyName();
    }

    public String getExchange() {
        return security.getExchange();
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String getConid() {
        return Integer.toString(security.getConid());
    }

    public void refreshChildren() {
        rebuildChildren(true);
    }

    public ContractSection getSecurity() {
        return security;
    }

    public String getTradingName() {
        return security.getTradingName();
    }

    public int getUnderlyingConid() {
        return security.getUnderlyingConid();
    }
    @Override
    public int getChildCount() {
        // Counts the current children; applyExpansion uses it to step past an expanded section's
        // rows.
        return getChildNodes().size();
    }
}
