/*
 * Collects toolbar state and shows or hides one view from the isActionButtonVisible flag.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

import android.view.View
import screener.list.viewmodel.ToolbarSharedViewState
import kotlinx.coroutines.flow.FlowCollector

class VisibilityCollector(private val view: View) : FlowCollector<ToolbarSharedViewState> {
    override suspend fun emit(value: ToolbarSharedViewState) {
        // GONE, not INVISIBLE, so the hidden button takes no layout space.
        view.visibility = if (value.isActionButtonVisible) View.VISIBLE else View.GONE
    }

}
