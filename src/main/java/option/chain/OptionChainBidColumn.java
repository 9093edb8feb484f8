/*
 * Defines the bid column of the option chain table, the mirror of the ask column. The bid size is
 * on the main line and the formatted bid price below it, and both take the sell highlight colour
 * when that side's leg is selected to SELL. Tapping a bid cell also selects a column in the table
 * adapter behind the list.
 */
package option.chain;

import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import app.resources.AndroidResources;
import app.ui.optionchain.IntMapper;
import app.ui.optionchain.OptionChainCellBinder;

import zenralio.app.R;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.util.BaseUIUtil;

import control.PositionEventType;

import marketdata.ColumnIds;

import strings.StringUtils;

public class OptionChainBidColumn extends OptionChainColumn {
  /**
   * The same resource weight as the side columns, read once when the class loads.
   */
  public static final int sideColumnWeight = AndroidResources.getInteger(R.integer.side_column_weight);

  public OptionChainBidColumn(int layoutWeight) {
    super("oc.b", layoutWeight, Gravity.END, 0, AndroidResources.getString(R.string.BID));
  }

  public static TableColumn create() {
    TableColumn column = new OptionChainBidColumn(sideColumnWeight);
    column.setCellLayout(R.layout.option_chain_text_cell);
    return column;
  }

  @Override
  public Integer[] getRelatedFieldIds() {
    return new Integer[]{ColumnIds.BID_SIZE, ColumnIds.BID};
  }

  @Override
  public TableViewHolder createViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper) {

    return new OptionChainViewHolder(cell,isCallSide,attributeMapper) {

      // The list's adapter must be an OptionChainTableAdapter.RowListAdapter, or the cast throws
      // ClassCastException. The clicked column index and side are passed straight to selectColumn,
      // with true as its third argument.
      @Override
      public void onCellClick(ListView list, int selectedCRRColumnIndex, boolean isSelectedCall) {
        ((OptionChainTableAdapter.RowListAdapter) list.getAdapter()).getTableAdapter().selectColumn(selectedCRRColumnIndex, isSelectedCall, true);
      }

      @Override
      public void bind(OptionChainRow row, int primaryColor, int secondaryColor) {
        boolean isSelected = row.getLegData(isCallSide).getSelectedSide() == PositionEventType.SELL;
        // A null bid size shows as empty text.
        textView.setText(StringUtils.nullToEmpty(row.getBidSize(isCallSide)));
        textView.setTextColor(isSelected?sellHighlightColor:primaryColor);
        String price = formatPrice(row.getBidPrice(isCallSide));
        BaseUIUtil.setDescriptionByMode(cell, price, "OPTION_CHAIN_BID_COLUMN");
        secondaryTextView.setText(price);
        secondaryTextView.setTextColor(isSelected?sellHighlightColor:secondaryColor);
        OptionChainCellBinder.bindCell(row, isCallSide, cell, attributeMapper);
      }
    };
  }
}
