package zenralio.shared.ui.table;

import contract.ContractDetailsBuilder;

import model.ContractRow;

/**
 * A row of a positions table: a contract's position (a contract row, with the record of its market data), or a
 * header row above a group of them.
 */
public abstract class PositionTableRow extends ContractRow {

    protected PositionTableRow(ContractDetailsBuilder contract) {
        super(contract);
    }

    /** @return true for the header row of a group (it shows no position). */
    public abstract boolean isHeader();

    public abstract String getSymbol();

    public abstract String getSecType();

    public abstract String getExchange();

    /** @return the tag of the position (e.g. its account's label), or null. */
    public abstract String getTag();

    /** @return the label shown next to the symbol, or null. */
    public abstract String getLabel();

    /** @return the position text of the row for the table's host (e.g. quantity). */
    public abstract String getPositionFor(TableContext tableContext);
}
