/*
 * Defines the last-price column of the option chain. The main line shows the last price in the
 * primary colour. The second line shows the change, coloured by BaseUIUtil.getValueColorFromSign,
 * which receives the trend, the change text and defaultValueColor as its default.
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

import marketdata.ColumnIds;

import strings.StringUtils;

public class OptionChainLastColumn extends OptionChainColumn {
  public static final int sideColumnWeight = AndroidResources.getInteger(R.integer.side_column_weight);

  public OptionChainLastColumn(int layoutWeight) {
    super("oc.l", layoutWeight, Gravity.END, 0, AndroidResources.getString(R.string.LAST));
  }

  public static TableColumn create() {
    TableColumn column = new OptionChainLastColumn(sideColumnWeight);
    column.setCellLayout(R.layout.option_chain_text_cell);
    return column;
  }

  @Override
  public Integer[] getRelatedFieldIds() {
    // Last price and change, one for each line of the cell.
    return new Integer[]{ColumnIds.LAST, ColumnIds.CHANGE};
  }

  @Override
  public TableViewHolder createViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper) {
    return new OptionChainViewHolder(cell,isCallSide,attributeMapper) {
      @Override
      public void bind(OptionChainRow row, int primaryColor, int secondaryColor) {

        String trend = row.getTrend(isCallSide);
        // Despite its name, last holds the change value, not the last price; the last price is
        // read separately below.
        String last = row.getChange(isCallSide);

        String value = StringUtils.nullToEmpty(row.getLast(isCallSide));
        BaseUIUtil.setDescriptionByMode(cell, value, "OPTION_CHAIN_LAST_COLUMN");
        textView.setTextColor(primaryColor);
        textView.setText(value);
        // A null change shows as empty text, but the raw value, possibly null, is what goes to the
        // colour lookup.
        secondaryTextView.setText(StringUtils.nullToEmpty(last));
        secondaryTextView.setTextColor(BaseUIUtil.getValueColorFromSign(trend, last, defaultValueColor));
        OptionChainCellBinder.bindCell(row, isCallSide, cell, attributeMapper);
      }
    };
  }
}
