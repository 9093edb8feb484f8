/*
 * A table column that shows a contract's title as one left-to-right line of text. Auxiliary rows
 * keep their space but show nothing. For real rows, the title is used, or the symbol when the
 * title is empty and the fallback setting is on. It is converted for display and colored by the
 * contract code, or by the record's security type when the code is empty. With no text at all, the
 * view is removed from layout.
 */
package zenralio.activity.quotes;

import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;

import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.table.TableRowBase;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TableViewHolderBase;

import contract.ContractDetailsBuilder;

import control.OrderTicketBase;

import strings.StringUtils;

import model.ContractRow;
import rows.EditableRow;

import utils.SideMapper;

public class QuotesTextColumn extends TableRowBase {

    @Override
    public TableViewHolder createViewHolder(View r) {
        return new TableViewHolderBase.TextHolder(r) {

            @Override
            public void bind(EditableRow r_) {
                // INVISIBLE still takes layout space, unlike the GONE used below for an empty
                // title, and one line limits the row height.
                if(r_.isAuxiliary()) {
                    textView().setVisibility(View.INVISIBLE);
                    textView().setMaxLines(1);
                } else {
                    super.bind(r_);
                }
            }

            @Override
            public void bindContract(ContractRow contractRow) {
                TextView text = textView();
                String firstPart = contractRow.title();
                ContractDetailsBuilder c = contractRow.contract();

                // Falls back to the symbol only when a contract exists, the title is empty, and
                // the fallback setting is enabled.
                if (c != null && StringUtils.isEmpty(firstPart) && PersistentSettings.INSTANCE.useSymbolAsFallback()) {
                    firstPart = c.symbol();
                }

                if (StringUtils.isEmpty(firstPart)) {
                    textView().setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);

                    // Forces LTR direction and start alignment, so the text lays out the same
                    // whatever characters it contains.
                    text.setTextDirection(View.TEXT_DIRECTION_LTR);
                    text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    firstPart = SideMapper.toDisplayText(firstPart);

                    text.setText(firstPart);

                    String line2 = null;

                    if (c != null) line2 = c.code();
                    
                    // The record's security type is tried only when the contract code is empty or
                    // the contract is missing.
                    if(StringUtils.isEmpty(line2)) {
                        OrderTicketBase record = contractRow.record();
                        if(record != null) line2 = record.getSecurityType();
                    }

                    // Gray is used only while line2 is still null. Any other value goes to
                    // colorFor.
                    text.setTextColor(line2 == null? grayColor : colorFor(line2));
                }
            }
        };
    }

    /**
     * Resolved once for each column instance, when the instance is created.
     */
    public final int grayColor = AndroidResources.getColor(zenralio.app.R.color.GRAY);
}
