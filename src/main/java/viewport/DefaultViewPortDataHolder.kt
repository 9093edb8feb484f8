/*
 * Stores the first and last visible list positions unchecked, for the scroll listener to write and
 * the market-data manager to poll; setting them also changes equals and hashCode.
 */
package viewport

data class DefaultViewPortDataHolder(
        private var firstVisiblePosition: Int = 0,
        private var lastVisiblePosition: Int = 0,
) : ViewPortDataHolder {

    override fun getLastVisiblePosition(): Int {
        return lastVisiblePosition
    }

    override fun setLastVisiblePosition(position: Int) {
        lastVisiblePosition = position
    }

    override fun setFirstVisiblePosition(position: Int) {
        this.firstVisiblePosition = position
    }

    override fun getFirstVisiblePosition(): Int {
        return firstVisiblePosition
    }
}
