/*
 * Trade-table column that normally shows the trade's quantity. It shows the external execution id
 * instead when the trade has one and the row's event type is a position change.
 */
package zenralio.activity.trades;

import zenralio.app.R;

import app.resources.AndroidResources;

import control.PositionEventType;

import strings.StringUtils;

public class QuantityColumn extends TradeColumn
{
    public final static int quantityColumnWeight = AndroidResources.getInteger(R.integer.trade_qty_column_weight);

    public QuantityColumn() {
        super("t.qt", quantityColumnWeight, 5, AndroidResources.getString(R.string.QTY_));
    }

    @Override
    public String cellText(TradeRow row)
    {
        PositionEventType type = row.getEventType();
        String extExecId = row.getTrade().getExtExecId();
        // All three conditions must hold. A null event type or an empty id falls back to
        // getQuantity(), and so does a row with an id whose event type is not a position change.
        if ((StringUtils.isNotEmpty(extExecId)) && (type != null) && (type.isPositionChange()))
        {
            return extExecId;
        }
        else
        {
            return row.getTrade().getQuantity();
        }
    }
    
    @Override
    public String getLongName()
    {
        return AndroidResources.getString(R.string.QUANTITY);
    }
    
    @Override
    public Integer[] getFieldIds()
    {
        return new Integer[]{5};
    }
}
