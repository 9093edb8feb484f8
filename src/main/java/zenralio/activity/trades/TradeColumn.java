/*
 * Abstract base for trade-table columns: a subclass supplies cellText for a TradeRow, and the
 * column builds TradeCell view holders that fetch that text, apply the column's gravity and accept
 * extra indent width. A row that is not a TradeRow, or has no trade, yields null text and a null
 * value, so cellText can assume a non-null trade.
 */
package zenralio.activity.trades;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.ui.table.AbstractMarkerOne;
import zenralio.shared.ui.table.FixedColumnTextView;
import zenralio.shared.ui.table.IndentableCell;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableRenderer;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.util.BaseUIUtil;

import rows.EditableRow;

public abstract class TradeColumn extends TableColumn implements TableRenderer
{

	public TradeColumn(String id, int weight, int align, String label) {
		
		// The label becomes the only entry of the header string array passed to TableColumn.
		super(id, weight, align, R.id.COLUMN_0, new String[] { label });
		initColumn(this);
	}
	
    @Override
    public TableViewHolder createViewHolder(View root) {
        
        int align = getAlign();
        // Tags the root with the column id plus ".cell", e.g. "t.ex.cell" for ExchangeColumn.
        BaseUIUtil.setDescriptionByMode(root, null, getColumnId() + ".cell");
        return new TradeCell(root, align, getSpWidth());
    }
   
	public abstract String cellText(TradeRow row);
	
	/**
	 * Defaults to the display text; ActionColumn overrides it so the value is the raw side code.
	 */
	public Object cellValue(TradeRow row) {
	    
	    return cellText(row);
	}
	
	public class TradeCell extends AbstractMarkerOne implements IndentableCell
	{

		public TradeCell(View root, int align, int spWidth) {
			super(root, align, spWidth);
		}

		@Override
		public void setIndent(int indent) {
			
			TextView textView = getTextView();
			// Only a FixedColumnTextView can be widened; other text views ignore the indent.
			if(textView instanceof FixedColumnTextView) {
				((FixedColumnTextView)textView).extraWidth(indent);
			}
		}
		
		@Override
		public void bind(EditableRow data) {
			
			super.bind(data);
			
			// Gravity comes from the enclosing column, so every cell of one column lines up the
			// same way.
			getTextView().setGravity(TradeColumn.this.getGravity());			
		}

		@Override
		public String getText(EditableRow data) {

			TradeRow row = data instanceof TradeRow ? (TradeRow)data : null;
			return row != null && row.getTrade() != null ? cellText(row) : null;
		}
		
	}

	@Override
	public Object getValue(EditableRow data) {
		return data instanceof TradeRow && ((TradeRow)data).getTrade() != null ? cellValue((TradeRow)data) : null;
	}

}
