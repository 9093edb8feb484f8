/*
 * Tracks which column among a set of sort items is selected, and which scanner that column uses.
 * setItems replaces the candidates and clears a selection whose column vanished. selectColumn and
 * selectBySortId then pick an item and may toggle its scanner, changing the item objects in the
 * set.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

internal class ScreenerSortIdSelector {
    private var items: Set<ScreenerSortIdItem> = setOf()

    var selected: ScreenerSortIdItem? = null
        private set

    fun selectColumn(columnId: String): Boolean {
        val newSelected = items.find { it.columnId == columnId }
                ?: return false

        val currentSelected = this.selected
        // Choosing the column that is already selected toggles its direction instead, and the
        // result reports whether the toggle happened.
        if (currentSelected?.columnId == newSelected.columnId) {
            // New selected same as current.

            return currentSelected.advanceSelectedScanner()
        }

        this.selected = newSelected

        return true
    }

    fun selectBySortId(scannerSortId: String) {
        val newSelected = items.find { it.scannerAsc == scannerSortId || it.scannerDesc == scannerSortId }
                ?: return

        // Set the requested scanner for the selected item, if required.
        if (newSelected.selectedScanner != scannerSortId) {
            // One toggle suffices: the id matched either asc or desc, so if it is not the selected
            // scanner it is the other end.
            newSelected.advanceSelectedScanner()
        }

        this.selected = newSelected
    }

    fun setItems(items: Set<ScreenerSortIdItem>) {
        this.items = items

        val currentSelected = this.selected

        // The check is by columnId, so the old instance stays selected even when the new set holds
        // a different object for that column.
        if (currentSelected != null && items.none { it.columnId == currentSelected.columnId }) {
            // Current selected no longer available.

            this.selected = null
        }
    }
}
