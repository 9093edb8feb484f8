/*
 * Provides list logic for the FYI screen. Its table model adapter is a FyiListAdapter that refers
 * back to this logic, so FyiRowHolderFactory builds the rows.
 */
package app.fyi

import android.app.Activity
import zenralio.shared.fyi.BaseFyiListLogic
import zenralio.shared.fyi.BaseFyiTableModelAdapter
import zenralio.shared.fyi.FyiListTableModel
import zenralio.shared.fyi.FyiScreen

class ImpactFyiListLogic(provider: FyiScreen) : BaseFyiListLogic(provider) {
    override fun createTableModelAdapter(activity: Activity, tableModel: FyiListTableModel): BaseFyiTableModelAdapter {
        return FyiListAdapter(activity, this, tableModel)
    }
}
