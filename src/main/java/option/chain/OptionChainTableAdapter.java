/*
 * Builds the option chain's strike table in a list view: the constructor fixes four side columns
 * (last, bid, ask, delta) and a strike column, then gives the list a RowListAdapter. rowLayout
 * sets the column order, and both the header and every row view are built from it, so each label
 * lines up with its cells. setRows replaces the shared rows list and update redraws it. A tap on a
 * side cell goes from its click listener to the holder's onCellClick and back to selectColumn,
 * which changes the combo's legs and redraws.
 */
package option.chain;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.contracts.OptionChain;
import app.contracts.OptionChainLegData;
import app.contracts.OptionChainSelectedLeg;
import app.contracts2.OptionRight;
import app.ui.optionchain.IntMapper;
import app.ui.optionchain.OptionChainAdapter;

import common.TimingStat;

import control.PositionEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenralio.app.R;
import zenralio.shared.activity.combo.ComboState;
import zenralio.shared.activity.combo.OptionChainRow;
import zenralio.shared.ui.table.GreekColumn;
import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;

/**
 * The strike table of the option chain in a list view: each row shows the call side's columns,
 * the strike in the middle and the put side's columns mirrored. A tap on a side's cell selects
 * (or drops) a leg of that side in the combo.
 */
public class OptionChainTableAdapter implements OptionChainAdapter {
  /**
   * Static, so all tables share it; it times each getView call.
   */
  public static final TimingStat getViewTimer = new TimingStat();

  public final Activity activity;
  public final ComboState comboState;
  public final ListView listView;
  /**
   * Kept in put-side order; rowLayout reverses a copy for the call side so the two sides mirror
   * around the strike.
   */
  public final List<TableColumn> sideColumns = new ArrayList<>();
  public final TableColumn strikeColumn;
  public final List<OptionChainRow> rows = new ArrayList<>();
  public final IntMapper attributeMapper;
  public final RowListAdapter rowListAdapter = new RowListAdapter();

  public OptionChainTableAdapter(Activity activity, ComboState comboState, ListView listView) {
    this.activity = activity;
    this.comboState = comboState;
    this.listView = listView;
    sideColumns.add(OptionChainLastColumn.create());
    sideColumns.add(OptionChainBidColumn.create());
    sideColumns.add(OptionChainAskColumn.create());
    sideColumns.add(OptionChainGreekColumn.create(GreekColumn.GreekColumnType.DELTA));
    strikeColumn = OptionChainStrikeColumn.create();
    // Gives the theme's data for an attribute, or 0 when the theme does not resolve it; view
    // holders read their highlight colours through it.
    attributeMapper = new IntMapper() {
      @Override
      public int map(int attrId) {
        TypedValue value = new TypedValue();
        return OptionChainTableAdapter.this.activity.getTheme().resolveAttribute(attrId, value, true) ? value.data : 0;
      }
    };
    // Comes last so the columns and mapper are ready before the list asks for its first row view.
    listView.setAdapter(rowListAdapter);
  }

  /** The columns of a row from left to right: call side, strike, put side mirrored. */
  public List<Object[]> rowLayout() {
    // Each entry is {column, side}, with TRUE for call, FALSE for put and null for the strike;
    // createRowView picks the holder type from that flag. With four side columns this gives nine
    // entries: delta, ask, bid, last, strike, last, bid, ask, delta.
    List<Object[]> layout = new ArrayList<>();
    // Reverses a copy, so sideColumns keeps the put-side order.
    List<TableColumn> callColumns = new ArrayList<>(sideColumns);
    Collections.reverse(callColumns);
    for (TableColumn column : callColumns) {
      layout.add(new Object[]{column, Boolean.TRUE});
    }
    layout.add(new Object[]{strikeColumn, null});
    for (TableColumn column : sideColumns) {
      layout.add(new Object[]{column, Boolean.FALSE});
    }
    return layout;
  }

  /** Fills the header row with the column labels. */
  public void bindHeader(LinearLayout header) {
    // Clears earlier labels so that binding again does not stack a second set.
    header.removeAllViews();
    for (Object[] entry : rowLayout()) {
      TableColumn column = (TableColumn) entry[0];
      TextView label = new TextView(activity);
      column.bindText(label);
      label.setTextSize(11);
      // Zero width with the column's weight shares the row by weight; createRowView uses the same
      // parameters, so labels sit over their cells.
      header.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.getWidth()));
    }
  }

  public void setRows(List<OptionChainRow> newRows) {
    // Copies the elements, so later changes to the caller's list do not reach the table.
    rows.clear();
    rows.addAll(newRows);
    update();
  }

  public List<OptionChainRow> getRows() {
    return rows;
  }

  @Override
  public void update() {
    rowListAdapter.notifyDataSetChanged();
  }

  /**
   * A tap on the call or put cell of the row at position: an unselected option becomes a leg (a
   * sold leg with sell), a leg tapped again on the same side is dropped, on the other side it
   * changes side. A leg the combo refuses (too many legs, not editable) shows a message.
   */
  public boolean selectColumn(int position, boolean isCall, boolean sell) {
    // An out-of-range position returns false and leaves the combo untouched.
    if (position < 0 || position >= rows.size()) {
      return false;
    }
    OptionChainRow row = rows.get(position);
    // The row becomes the selected one even when the leg is then refused.
    comboState.setSelectedRow(row);
    OptionChain chain = comboState.getOptionChain();
    OptionChainLegData legData = row.getLegData(isCall);
    OptionRight right = OptionRight.fromFlag(isCall);
    PositionEventType side = sell ? PositionEventType.SELL : PositionEventType.BUY;
    OptionChainSelectedLeg leg = chain.findLeg(legData, right);
    boolean selected;
    if (leg != null) {
      // Both branches count as selected: a buy tap on a bought call removes that leg and still
      // returns true.
      if (leg.getSelectedSide() == side) {
        chain.removeLeg(leg);
      } else {
        leg.setSide(side.getCode());
        chain.updateLeg(leg);
      }
      selected = true;
    } else {
      // A false result means the combo refused the leg.
      selected = comboState.addLeg(legData, right, comboState.getExpiry(), false);
      // The new leg is looked up again and then switched to SELL.
      if (selected && sell) {
        OptionChainSelectedLeg added = chain.findLeg(legData, right);
        added.setSide(side.getCode());
        chain.updateLeg(added);
      }
      if (!selected) {
        Toast.makeText(activity, R.string.option_chain_leg_refused, Toast.LENGTH_SHORT).show();
      }
    }
    // Redraws in every branch, including a refusal.
    update();
    return selected;
  }

  /** The list view's adapter: one view per strike row. */
  public class RowListAdapter extends BaseAdapter {
    public OptionChainTableAdapter getTableAdapter() {
      return OptionChainTableAdapter.this;
    }

    @Override
    public int getCount() {
      return rows.size();
    }

    @Override
    public Object getItem(int position) {
      return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The id is only the position, so it does not follow a row across setRows.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      getViewTimer.start();
      // A recycled view always comes from createRowView, so it is a LinearLayout with one tagged
      // cell per layout entry.
      LinearLayout rowView = (LinearLayout) convertView;
      if (rowView == null) {
        rowView = createRowView(parent);
      }
      // The click listeners are made once per view, so they read the position from this tag, which
      // is updated each time the view is recycled.
      rowView.setTag(Integer.valueOf(position));
      OptionChainRow row = rows.get(position);
      for (int i = 0; i < rowView.getChildCount(); i++) {
        View cell = rowView.getChildAt(i);
        CellTag tag = (CellTag) cell.getTag();
        // Binds with the colours taken when the cell was created, so a recycled cell starts from
        // its layout colours again.
        tag.holder.update(row, tag.primaryColor, tag.secondaryColor);
      }
      getViewTimer.stop();
      return rowView;
    }

    public final LinearLayout createRowView(ViewGroup parent) {
      final LinearLayout rowView = new LinearLayout(activity);
      rowView.setOrientation(LinearLayout.HORIZONTAL);
      LayoutInflater inflater = LayoutInflater.from(activity);
      for (Object[] entry : rowLayout()) {
        TableColumn column = (TableColumn) entry[0];
        final Boolean isCall = (Boolean) entry[1];
        View cell = inflater.inflate(column.cellLayout(), rowView, false);
        // A null flag marks the strike column, whose holder has no side.
        TableViewHolder holder = isCall == null
            ? ((OptionChainStrikeColumn) column).createViewHolder(cell, attributeMapper)
            : ((OptionChainColumn) column).createViewHolder(cell, isCall, attributeMapper);
        final OptionChainViewHolder chainHolder = (OptionChainViewHolder) holder;
        cell.setTag(new CellTag(chainHolder));
        // The strike cell gets no listener, so only call and put cells react to taps.
        if (isCall != null) {
          cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              chainHolder.onCellClick(listView, (Integer) rowView.getTag(), isCall);
            }
          });
        }
        rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, column.getWidth()));
      }
      return rowView;
    }
  }

  /** A cell's holder with the text colours its layout gave it. */
  public static class CellTag {
    public final OptionChainViewHolder holder;
    public final int primaryColor;
    public final int secondaryColor;

    public CellTag(OptionChainViewHolder holder) {
      this.holder = holder;
      // Taken before any bind changes them; a cell with no secondary text uses the primary colour
      // for both.
      this.primaryColor = holder.textView.getCurrentTextColor();
      this.secondaryColor = holder.secondaryTextView != null ? holder.secondaryTextView.getCurrentTextColor() : primaryColor;
    }
  }
}
