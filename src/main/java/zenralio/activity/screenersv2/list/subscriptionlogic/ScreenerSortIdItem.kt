/*
 * Holds the sort state of one column and flips it between its ascending and descending scanner.
 * The companion factory chooses the starting scanner, advanceSelectedScanner toggles it in place
 * and reports whether the selection moved, and isSelectedScannerAscending reads the current
 * direction back.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

/*
  Sort state of a column: its ascending and descending scanners, either of which
  may be missing, and the scanner currently selected.
 */
internal class ScreenerSortIdItem(
        val columnId: String,
        val scannerAsc: String?,
        val scannerDesc: String?,
        var selectedScanner: String
) {
    /**
     * Compares against scannerAsc only, so it is false whenever scannerAsc is null, because
     * selectedScanner can never be null.
     */
    val isSelectedScannerAscending: Boolean
        get() = this.selectedScanner == this.scannerAsc

    /**
     * Toggles between the two ends when both exist and returns true; with only one end present the
     * selection stays put and false is returned. Example: asc "a", desc "d", selected "a" becomes
     * "d", and a second call brings it back to "a".
     */
    fun advanceSelectedScanner(): Boolean {
        val scannerAsc = this.scannerAsc
        val scannerDesc = this.scannerDesc

        if (scannerAsc == null && scannerDesc == null) {
            // Nothing to advance

            return false
        }

        if (this.selectedScanner == scannerAsc) {
            if (scannerDesc != null) {
                this.selectedScanner = scannerDesc

                return true
            }

            // Has the ASC but no DESC. So, no advancement.

            return false
        }

        if (this.selectedScanner == scannerDesc) {
            if (scannerAsc != null) {
                this.selectedScanner = scannerAsc

                return true
            }

            // Has the DESC but no ASC. So, no advancement.

            return false
        }

        // A selected scanner matching neither end is left unchanged, yet the call still reports
        // true.
        return true
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ScreenerSortIdItem) {
            return false
        }

        return this.columnId == other.columnId
                && this.scannerAsc == other.scannerAsc
                && this.scannerDesc == other.scannerDesc
                && this.selectedScanner == other.selectedScanner
    }

    override fun hashCode(): Int {
        var res = this.columnId.hashCode()
        res = 31 * res + (this.scannerAsc?.hashCode() ?: 0)
        res = 31 * res + (this.scannerDesc?.hashCode() ?: 0)
        res = 31 * res + this.selectedScanner.hashCode()

        return res
    }

    override fun toString(): String {
        return "ScreenerSortIdItem(" +
                "columnId=$columnId" +
                ", scannerAsc=$scannerAsc" +
                ", scannerDesc=$scannerDesc" +
                ", selectedScanner=$selectedScanner" +
                ")"
    }

    companion object {
        /**
         * Returns null when no default can be picked, so no item exists for a column without
         * scanners. Example: asc "a", desc "d", defaultAsc true gives "a"; defaultAsc true with
         * asc null falls back to "d"; both null gives null.
         */
        fun create(
                columnId: String,
                scannerAsc: String?,
                scannerDesc: String?,
                defaultAsc: Boolean
        ): ScreenerSortIdItem? {
            val defaultScanner = if (defaultAsc && scannerAsc != null) {
                scannerAsc
            } else if (scannerDesc != null) {
                scannerDesc
            } else {
                return null
            }

            return ScreenerSortIdItem(columnId, scannerAsc, scannerDesc, defaultScanner)
        }
    }
}
