/*
 * Defines the centre strike column shared by the call and put sides. Each cell shows the row's
 * strike and colours its background from what is selected on the two legs of that row. It extends
 * TextTableColumn directly and offers its own two-argument holder factory, with no side parameter.
 */
package option.chain;

import android.view.Gravity;
import android.view.View;

import app.resources.AndroidResources;
import app.ui.optionchain.IntMapper;

import zenralio.app.R;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TextTableColumn;
import zenralio.shared.util.BaseUIUtil;

import control.PositionEventType;

import app.contracts.OptionChainLegData;

import marketdata.ColumnIds;

public class OptionChainStrikeColumn extends TextTableColumn {
  /**
   * Uses its own weight resource, separate from the side column weight.
   */
  public static final int strikeColumnWeight = AndroidResources.getInteger(R.integer.strike_column_weight);

  public OptionChainStrikeColumn(int layoutWeight) {
    super("oc.s", layoutWeight, Gravity.CENTER, 0, "");
  }

  public static TableColumn create() {
    TableColumn column = new OptionChainStrikeColumn(strikeColumnWeight);
    column.setCellLayout(R.layout.option_chain_middle_cell);
    return column;
  }

  @Override
  public Integer[] getRelatedFieldIds() {
    return new Integer[]{ColumnIds.LAST};
  }

  public TableViewHolder createViewHolder(final View cell, final IntMapper attributeMapper) {
    // The three highlight colours are resolved once when the holder is built, not on each bind.
    // With the default createHolder mapper all three are 0.
    final int highlightOneColor = attributeMapper.map(R.attr.buy_blue_5);
    final int highlightTwoColor = attributeMapper.map(R.attr.common_red_5);
    final int highlightThreeColor = attributeMapper.map(R.attr.buy_sell_color);
    // Passes isCallSide false; this bind does not depend on it, because it reads both legs itself.
    return new OptionChainViewHolder(cell, false, attributeMapper, false) {
      @Override
      public void bind(OptionChainRow row, int primaryColor, int secondaryColor) {
        String strike = row.getStrike();
        textView.setText(strike);
        BaseUIUtil.setDescriptionByMode(cell, strike, "OPTION_CHAIN_MIDDLE_COLUMN");
        updateBackground(row, cell);
      }

      public final void updateBackground(OptionChainRow row, View cell) {
        OptionChainLegData callData = row.getLegData(true);
        OptionChainLegData putData = row.getLegData(false);
        int callSelection = sideFlag(callData.getSelectedSide());
        int putSelection = sideFlag(putData.getSelectedSide());
        // OR-ing the two side flags encodes the row. Call BUY with no put leg gives 1, and both
        // legs SELL give 2|2 = 2. Call BUY with put SELL gives 3, and nothing selected gives 0, a
        // transparent background. The flags ignore which side they came from, so a put BUY alone
        // also gives 1.
        int selection = callSelection | putSelection;
        int selectedColor;
        switch (selection) {
          case 1:
            selectedColor = highlightOneColor;
            break;
          case 2:
            selectedColor = highlightTwoColor;
            break;
          case 3:
            selectedColor = highlightThreeColor;
            break;
          default:
            selectedColor = AndroidResources.getColor(android.R.color.transparent);
            break;
        }
        cell.setBackgroundColor(selectedColor);
      }

      // Bit flag per side: 1 for a buy leg, 2 for a sell leg, 0 otherwise
      public final int sideFlag(PositionEventType legSelectedSide) {
        if (legSelectedSide == PositionEventType.BUY) {
          return 1;
        } else if (legSelectedSide == PositionEventType.SELL) {
          return 2;
        } else {
          return 0;
        }
      }
    };
  }

  @Override
  public TableViewHolder createHolder(View cellLayoutView) {
    return createViewHolder(cellLayoutView, new IntMapper() {
      @Override
      public int map(int attr) {
        return 0;
      }
    });
  }

}
