package zenralio.shared.ui.table;

import android.view.View;

/**
 * The holder of a whole row view (quote rows): the row's own cells bind themselves; this holder
 * keeps the row view and its table context.
 */
public class CellViewHolder extends TableViewHolder {

    public CellViewHolder(View rowView) {
        super(rowView);
    }
}
