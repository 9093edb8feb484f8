/*
 * Table cell for the trade action column that binds text as usual, then recolours it with the
 * action colour the bound TradeRow reports.
 */
package zenralio.activity.trades;

import android.view.View;

import rows.EditableRow;

public class ActionCell extends ActionColumn.TradeCell
{
    private final View actionView;
    
    public ActionCell(ActionColumn column, View root, int align, int spWidth, View actionView)
    {
        // TradeCell is an inner class of TradeColumn, so the qualified super call makes the given
        // column this cell's enclosing instance.
        column.super(root, align, spWidth);
        this.actionView = actionView;
    }
    
    @Override
    public void bind(EditableRow data)
    {
        super.bind(data);

        if (data instanceof TradeRow)
        {
            TradeRow tradeRow = (TradeRow) data;
            // Without a trade the colour is left untouched, so the TextView keeps whatever colour
            // it already had.
            if (tradeRow.getTrade() != null)
            {
                int textColor = tradeRow.getActionColor(actionView.getContext());
                getTextView().setTextColor(textColor);
            }
        }
    }
}
