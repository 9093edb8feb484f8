package option.chain;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.optionchain.IntMapper;

import common.TimingStat;

import strings.StringUtils;

import zenralio.app.R;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.table.TableViewHolder;

/**
 * Holder of one option chain cell of one side (call or put): a main text and, in two-line cells,
 * a secondary text. The highlight colours come from the theme through the attribute mapper.
 */
public abstract class OptionChainViewHolder extends TableViewHolder {
  public static final TimingStat createTimer = new TimingStat();
  public static final TimingStat updateTimer = new TimingStat();

  public final View cell;
  public final boolean isCallSide;
  public final IntMapper attributeMapper;
  public final TextView textView;
  public final TextView secondaryTextView;
  public final int buyHighlightColor;
  public final int sellHighlightColor;
  public final int defaultValueColor;

  public OptionChainViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper) {
    this(cell, isCallSide, attributeMapper, true);
  }

  public OptionChainViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper, boolean hasSecondaryText) {
    super(cell);
    createTimer.start();
    this.cell = cell;
    this.isCallSide = isCallSide;
    this.attributeMapper = attributeMapper;
    this.textView = cell.findViewById(R.id.option_chain_cell_text);
    this.secondaryTextView = hasSecondaryText ? (TextView) cell.findViewById(R.id.option_chain_cell_secondary_text) : null;
    this.buyHighlightColor = attributeMapper.map(R.attr.buyColor);
    this.sellHighlightColor = attributeMapper.map(R.attr.sellColor);
    this.defaultValueColor = attributeMapper.map(R.attr.secondary_text);
    createTimer.stop();
  }

  /** Shows the row's values of this side with the given text colours. */
  public abstract void bind(OptionChainRow row, int primaryColor, int secondaryColor);

  public void update(OptionChainRow row, int primaryColor, int secondaryColor) {
    updateTimer.start();
    bind(row, primaryColor, secondaryColor);
    updateTimer.stop();
  }

  /** A tap on the cell of the list row at position selects a BUY leg of this side. */
  public void onCellClick(ListView list, int position, boolean isCall) {
    ((OptionChainTableAdapter.RowListAdapter) list.getAdapter()).getTableAdapter().selectColumn(position, isCall, false);
  }

  /** A missing price shows as empty text. */
  public String formatPrice(String price) {
    return StringUtils.nullToEmpty(price);
  }
}
