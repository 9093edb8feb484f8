/*
 * Watchlist row used by the edit screen. It keeps its selection in its own checked field, which
 * isSelected and setSelected read and write. The contract id is used as the row's key. Rows whose
 * row type is hidden show a description built by that row type in place of the normal text.
 */
package zenralio.activity.quotes.edit;

import ccpcloud.WatchlistStorageMessage;

import app.contracts2.SecurityType;
import app.keys.KeyedItem;
import contract.ContractDetailsBuilder;
import quotemodel.QuoteRow;

public  class QuoteEditRow extends QuoteRow implements KeyedItem {

    public boolean checked;

    public QuoteEditRow(ContractDetailsBuilder row, boolean checked) {
        super(row);
        this.checked = checked;
    }

    /**
     * True when the row type is hidden. Otherwise it is true only when the security type decoded
     * from secTypeCode is in the restricted set. The edit adapter uses this to pick the blank
     * layout.
     */
    public boolean isHiddenRowVisible() {
        boolean hidden = contractDetails().getRowType().isHidden();
        return !hidden ? SecurityType.isInRestricted(SecurityType.fromCode(secTypeCode())) : hidden;
    }

    @Override
    public String getDisplayText(boolean extendedText) {
        ContractDetailsBuilder contractRow = contractDetails();
        WatchlistStorageMessage.WatchlistRowType rowType = contractRow.getRowType();
        // For hidden row types, the row type builds the text from the raw description, and the
        // parent's display text is bypassed.
        if (rowType.isHidden()) {
            return rowType.createDescription(contractRow.getRawDescription());
        }
        return super.getDisplayText(extendedText);
    }

    @Override
    public String getKey() {
        return contractDetails().getId();
    }

    @Override
    public boolean isSelected() {
        return checked;
    }

    @Override
    public void setSelected(boolean selected) {
        checked = selected;
    }
}
