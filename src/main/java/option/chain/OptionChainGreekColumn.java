/*
 * Defines the greek columns of the option chain. A shared base renders one value per cell in the
 * primary colour. Four nested subclasses each pick one greek (delta, theta, gamma or vega) by
 * supplying the column name, header, related field id and row getter. create and createColumn act
 * as the factory: the type is switched to a subclass instance, wrapped by TableColumn.of, and
 * given the text cell layout.
 */
package option.chain;

import android.view.Gravity;
import android.view.View;

import app.resources.AndroidResources;
import app.ui.optionchain.IntMapper;
import app.ui.optionchain.OptionChainCellBinder;

import zenralio.app.R;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.table.GreekColumn;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.util.BaseUIUtil;

import marketdata.ColumnIds;

import strings.StringUtils;

public abstract class OptionChainGreekColumn extends OptionChainColumn {
  /**
   * Resource weight read once when the class loads. create always uses it, while createColumn
   * accepts any weight.
   */
  public static final int sideColumnWeight = AndroidResources.getInteger(R.integer.side_column_weight);

  public OptionChainGreekColumn(String name, int layoutWeight, int gravity, int maxLines, String... headers) {
    super(name, layoutWeight, gravity, maxLines, headers);
    reset();
  }

  public static TableColumn create(GreekColumn.GreekColumnType type) {
    TableColumn column = createColumn(type, sideColumnWeight);
    column.setCellLayout(R.layout.option_chain_text_cell);
    return column;
  }

  /**
   * Only DELTA, THETA, GAMMA and VEGA produce a column. Any other type returns null, and create
   * then throws NullPointerException on setCellLayout, so callers of create must pass one of these
   * four.
   */
  public static TableColumn createColumn(GreekColumn.GreekColumnType type, int weight) {
    switch (type) {
      case DELTA: return TableColumn.of(new DeltaColumn(weight));
      case THETA: return TableColumn.of(new ThetaColumn(weight));
      case GAMMA: return TableColumn.of(new GammaColumn(weight));
      case VEGA: return TableColumn.of(new VegaColumn(weight));
      default: return null;
    }
  }

  @Override
  public TableViewHolder createViewHolder(final View cell, final boolean isCallSide, final IntMapper attributeMapper) {
    return new OptionChainViewHolder(cell, isCallSide, attributeMapper) {
      @Override
      public void bind(OptionChainRow row, int primaryColor, int secondaryColor) {
        // A null greek becomes empty text before it is used for both the description and the
        // displayed value.
        String greekValue = StringUtils.nullToEmpty(getGreekValue(row, isCallSide));
        BaseUIUtil.setDescriptionByMode(cell, greekValue, "OPTION_CHAIN_GREEK_COLUMN");
        textView.setText(greekValue);
        textView.setTextColor(primaryColor);
        OptionChainCellBinder.bindCell(row, isCallSide, cell, attributeMapper);
      }
    };
  }

  /**
   * Each subclass reads its own greek from the row for the requested side.
   */
  public abstract String getGreekValue(OptionChainRow row, boolean isCallSide);

  /**
   * The four subclasses differ only in name, header string, field id and row getter. Adding a
   * greek means a new subclass plus a case in createColumn.
   */
  public static class DeltaColumn extends OptionChainGreekColumn {
    public DeltaColumn(int weight) {
      super("oc.delta", weight, Gravity.END, 0, AndroidResources.getString(R.string.DELTA_COLUMN));
    }

    @Override
    public Integer[] getRelatedFieldIds() {
      return new Integer[]{ColumnIds.DELTA};
    }

    @Override
    public String getGreekValue(OptionChainRow row, boolean isCallSide) {
      return row.getDelta(isCallSide);
    }
  }

  public static class ThetaColumn extends OptionChainGreekColumn {
    public ThetaColumn(int weight) {
      super("oc.theta", weight, Gravity.END, 0, AndroidResources.getString(R.string.THETA_COLUMN));
    }

    @Override
    public Integer[] getRelatedFieldIds() {
      return new Integer[]{ColumnIds.THETA};
    }

    @Override
    public String getGreekValue(OptionChainRow row, boolean isCallSide) {
      return row.getTheta(isCallSide);
    }
  }

  public static class GammaColumn extends OptionChainGreekColumn {
    public GammaColumn(int weight) {
      super("oc.gamma", weight, Gravity.END, 0, AndroidResources.getString(R.string.GAMMA_COLUMN));
    }

    @Override
    public Integer[] getRelatedFieldIds() {
      return new Integer[]{ColumnIds.GAMMA};
    }

    @Override
    public String getGreekValue(OptionChainRow row, boolean isCallSide) {
      return row.getGamma(isCallSide);
    }
  }

  public static class VegaColumn extends OptionChainGreekColumn {
    public VegaColumn(int weight) {
      super("oc.vega", weight, Gravity.END, 0, AndroidResources.getString(R.string.VEGA_COLUMN));
    }

    @Override
    public Integer[] getRelatedFieldIds() {
      return new Integer[]{ColumnIds.VEGA};
    }

    @Override
    public String getGreekValue(OptionChainRow row, boolean isCallSide) {
      return row.getVega(isCallSide);
    }
  }
}
