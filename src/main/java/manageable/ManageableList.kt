/*
 * Holds the visible and available item lists with optional header and reset items, and flattens
 * them into one list for display. copyFrom overwrites every property from another instance, and
 * equals compares all six properties, including the private ones.
 */
package manageable

import zenralio.shared.ui.manageitems.HeaderItem
import zenralio.shared.ui.manageitems.ResetToDefaultItem

/**
 * Helper object to hold visibleItems and availableItems objects
 */
data class ManageableList(var visibleItems: List<Any>,
                     var availableItems: List<Any>,
                     private var visibleHeaderItem: HeaderItem?,
                     private var availableHeaderItem: HeaderItem?,
                     private var resetToDefaultItem: ResetToDefaultItem?,
                     var visibleGroupIntRange: IntRange
){
    /**
     * Build singleList for displaying
     */
    fun buildDisplayList(): List<Any> {
        // The order is visible header, visible items, available header, available items, then
        // reset item. Each header appears only if its list is non-empty, and the reset item only
        // if either list is. For example, no visible items and two available items give [available
        // header, a1, a2, reset].
        val result = ArrayList<Any>()
        // add visibleHeaderItem
        result.run {
            visibleHeaderItem?.let {
                if(visibleItems.isNotEmpty())// add only if some visible records present
                    add(it)
            }
            addAll(visibleItems)
            availableHeaderItem?.let {
                if(availableItems.isNotEmpty())// add only if some available records present
                    add(it)
            }
            addAll(availableItems)
            resetToDefaultItem?.let {
                if(availableItems.isNotEmpty() ||visibleItems.isNotEmpty()) //add if any records present
                    add(it)
            }
        }
        return result
    }

    /**
     * updates items in us from source ones
     */
    fun copyFrom(source: ManageableList)
    {
        // Assigns the source's list references rather than copying the lists, so both instances
        // then share the same list objects.
        visibleItems = source.visibleItems
        availableItems = source.availableItems
        visibleHeaderItem = source.visibleHeaderItem
        availableHeaderItem = source.availableHeaderItem
        resetToDefaultItem = source.resetToDefaultItem
        // The range is carried over even though buildDisplayList does not read it.
        this.visibleGroupIntRange = source.visibleGroupIntRange

    }

    /**
     * Compares the same six constructor properties that the generated data-class hashCode uses, so
     * equal instances have equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if(this === other) return true

        if(other !is ManageableList) return false

        if(visibleItems != other.visibleItems) return false
        if(availableItems != other.availableItems) return false
        if(visibleHeaderItem != other.visibleHeaderItem) return false
        if(availableHeaderItem != other.availableHeaderItem) return false
        if(resetToDefaultItem != other.resetToDefaultItem) return false
        if(visibleGroupIntRange != other.visibleGroupIntRange) return false

        return true
    }
}
