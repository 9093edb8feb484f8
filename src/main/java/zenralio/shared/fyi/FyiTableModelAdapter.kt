/*
 * Configures the base FYI adapter with the fyiRow layout and a FyiRowHolderFactory sharing the
 * same list logic, over the given saved model.
 */
package zenralio.shared.fyi

import android.app.Activity
import zenralio.shared.ui.table.TableModel
import app.resources.ids.LayoutIds

class FyiTableModelAdapter(context: Activity, fyiLogic: BaseFyiListLogic, savedModel: TableModel)
   : BaseFyiTableModelAdapter(context, fyiLogic, LayoutIds.fyiRow, FyiRowHolderFactory(fyiLogic), savedModel)
