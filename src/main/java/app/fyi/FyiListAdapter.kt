/*
 * Adapts the FYI list table model for display, laying rows out with impact_fyi_list_item and
 * building each row holder through a FyiRowHolderFactory that shares the same list logic.
 */
package app.fyi

import android.app.Activity
import zenralio.app.R
import zenralio.shared.fyi.BaseFyiListLogic
import zenralio.shared.fyi.BaseFyiTableModelAdapter
import zenralio.shared.ui.table.TableModel

class FyiListAdapter(context: Activity, fyiLogic: BaseFyiListLogic, savedModel: TableModel) : BaseFyiTableModelAdapter(
    context, fyiLogic,
    R.layout.impact_fyi_list_item,
    FyiRowHolderFactory(fyiLogic), savedModel
)
