/*
 * Declares the fixed-width table column keyed "q.sy". Its width percent is read once from an
 * integer resource when the class loads.
 */
package zenralio.activity.quotes;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.table.FixedWidthColumn;

public class ContractColumn extends FixedWidthColumn {


    public static final int contractWidthPercent = AndroidResources.getInteger(R.integer.contract_column_width_percent);

    public ContractColumn() {
        super("q.sy", contractWidthPercent);
    }


}
