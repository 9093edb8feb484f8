/*
 * Trade-table column for a trade's side. The shown text is the long label of the PositionEventType
 * decoded from the side code, while the column's value is the raw side code as a string. Its cells
 * are ActionCells, so the text is also coloured per action.
 */
package zenralio.activity.trades;

import android.view.View;

import zenralio.app.R;
import zenralio.shared.ui.table.TableViewHolder;

import app.resources.AndroidResources;

import cells.CellStyles;

import control.PositionEventType;

import tradedata.OrderMessageDialog;

public class ActionColumn extends TradeColumn
{
    public static final int actionColumnWeight = AndroidResources.getInteger(R.integer.trade_action_column_weight);

    public ActionColumn()
    {
        super("t.ac", actionColumnWeight, 5, AndroidResources.getString(R.string.ACTION));
        setLayoutId(R.layout.trade_row_action_column);
        setTextFieldId(R.id.action_text_field);
        setCellStyle(CellStyles.DEFAULT);
    }

    @Override
    public String cellText(TradeRow row)
    {
        OrderMessageDialog trade = row.getTrade();
        // The text is null when there is no trade, when the side is null, or when fromCode returns
        // null for the code.
        PositionEventType eventType = (trade != null && trade.getSide() != null) ? PositionEventType.fromCode(trade.getSide()) : null;
        return eventType != null ? eventType.getLongLabel() : null;
    }

    @Override
    public Object cellValue(TradeRow row)
    {
        OrderMessageDialog trade = row.getTrade();
        return trade != null && trade.getSide() != null ? trade.getSide().toString() : null;
    }

    @Override
    public TableViewHolder createViewHolder(View root)
    {
        int align = getAlign();
        // root doubles as the action view, which ActionCell only uses as the Context for the
        // colour lookup. Unlike the base method, this does not tag root with a description.
        return new ActionCell(this, root, align, getSpWidth(), root);
    }

    @Override
    public Integer[] getFieldIds()
    {
        return new Integer[]{2};
    }

}
