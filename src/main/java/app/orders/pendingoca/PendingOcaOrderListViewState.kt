/*
 * Item list and loading state published by the pending OCA list view model.
 */
package app.orders.pendingoca

import amc.table.ListState

data class PendingOcaOrderListViewState(
    val itemList:List<Any>,
    val listState: ListState
)
