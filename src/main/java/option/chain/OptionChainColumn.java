/*
 * Base class for option chain columns that adds a side-aware holder factory. The generic
 * createHolder builds a holder with isCallSide false and an attribute mapper that returns 0 for
 * every attribute, so any colour looked up through it comes out as 0.
 */
package option.chain;

import android.view.View;

import app.ui.optionchain.IntMapper;

import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TextTableColumn;

public abstract class OptionChainColumn extends TextTableColumn {
  public OptionChainColumn(String name, int layoutWeight, int gravity, int maxLines, String... headers) {
    super(name, layoutWeight, gravity, maxLines, headers);
  }

  public abstract TableViewHolder createViewHolder(View cell, boolean isCallSide, IntMapper attributeMapper);

  @Override
  public TableViewHolder createHolder(View cellLayoutView) {
    return createViewHolder(cellLayoutView, false, new IntMapper() {
      @Override
      public int map(int attrId) {
        return 0;
      }
    });
  }
}
