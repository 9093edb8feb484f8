/*
 * Defines the ask column of the option chain table. Each cell shows the ask size on the main line
 * and the formatted ask price on the second, for the call or put side the holder was made for.
 * Both lines take the buy highlight colour when that side's leg is selected to BUY.
 */
package option.chain;

import android.view.Gravity;
import android.view.View;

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

public class OptionChainAskColumn extends OptionChainColumn {
  /**
   * Read once from resources when the class loads and used as the layout weight by create.
   */
  public static final int sideColumnWeight =  AndroidResources.getInteger(R.integer.side_column_weight);

  public OptionChainAskColumn(int layoutWeight) {
    super("oc.a", layoutWeight, Gravity.END, 0, AndroidResources.getString(R.string.ASK));
    reset();
  }

  public static TableColumn create() {
    TableColumn column = new OptionChainAskColumn(sideColumnWeight);
    column.setCellLayout(R.layout.option_chain_text_cell);
    return column;
  }

  @Override
  public Integer[] getRelatedFieldIds() {
    // Ask size and ask price, the two values this column's cells display.
    return new Integer[]{ColumnIds.ASK_SIZE, ColumnIds.ASK};
  }

  @Override
  public TableViewHolder createViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper) {
    return new OptionChainViewHolder(cell,isCallSide,attributeMapper) {
      @Override
      public void bind(OptionChainRow row, int primaryColor, int secondaryColor) {
        boolean isSelected = row.getLegData(isCallSide).getSelectedSide() == PositionEventType.BUY;
        // A missing size shows as empty text rather than null.
        textView.setText(StringUtils.nullToEmpty(row.getAskSize(isCallSide)));
        textView.setTextColor(isSelected?buyHighlightColor:primaryColor);
        String price = formatPrice(row.getAskPrice(isCallSide));
        // The cell description gets the price, not the size.
        BaseUIUtil.setDescriptionByMode(cell, price, "OPTION_CHAIN_ASK_COLUMN");
        secondaryTextView.setText(price);
        secondaryTextView.setTextColor(isSelected?buyHighlightColor:secondaryColor);
        OptionChainCellBinder.bindCell(row, isCallSide, cell, attributeMapper);
      }
    };
  }
}
