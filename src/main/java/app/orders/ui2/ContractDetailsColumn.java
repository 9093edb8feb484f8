/*
 * Column that shows an order's contract description, falling back to the inherited value when it
 * is empty, and indents child orders with a gap view sized from the row's indent level.
 */
package app.orders.ui2;

import android.view.View;
import android.view.ViewGroup;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.ValueColumn;

import ordertable.OrderRow;
import ordertable.PlatformRegistry;

import rows.EditableRow;

import strings.StringUtils;

public class ContractDetailsColumn extends ValueColumn {
  public final static int CONTRACT_DETAILS_WEIGHT = AndroidResources.getInteger(R.integer.orders_contracct_det_column_weight);

  public ContractDetailsColumn() {
    super("o.sy", CONTRACT_DETAILS_WEIGHT);
    setLayout(R.layout.live_orders_contract_and_addinfo_new);
  }

  @Override
  public TableViewHolder createViewHolder(View rowView) {
    return new ContractDetailsViewHolder(rowView);
  }

  @Override
  public Object getDisplayValue(EditableRow row) {
    final String info = ((OrderRow) row).getContractDescription();
    // An empty or missing description falls through to the value the base column computes.
    if (StringUtils.isNotEmpty(info)) {
      return info;
    }
    return super.getDisplayValue(row);
  }

  public static final class ContractDetailsViewHolder extends ValueColumn.ValueColumnViewHolder {
    public final View leftGap;

    public ContractDetailsViewHolder(View rowView) {
      super(rowView);
      // bindRow uses this view without a null check, so the row layout must contain it.
      leftGap = rowView.findViewById(R.id.child_order_left_gap);
    }

    @Override
    public void bindRow(int position, EditableRow row) {
      super.bindRow(position, row);
      if (row instanceof OrderRow) {
        int leftGapWidth = ((OrderRow)row).getIndentLevel();
        // Level zero hides the gap entirely; any other level sets its width in pixels through
        // PlatformRegistry.toPixels and shows it, so a rebound holder never keeps the previous
        // row's gap.
        if (leftGapWidth == 0) {
          leftGap.setVisibility(View.GONE);
          return;
        }
        final ViewGroup.LayoutParams prms = leftGap.getLayoutParams();
        prms.width = PlatformRegistry.toPixels(leftGapWidth);
        leftGap.setLayoutParams(prms);
        leftGap.setVisibility(View.VISIBLE);
      }
    }
  }
}
