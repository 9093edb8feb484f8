/*
 * An immutable row for one selector that carries its id, the type supplying icon and label, and
 * the shown value. It always reports SELECTOR_ITEM, so the adapter binds it with
 * SelectorViewHolder.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

internal data class SelectorItem(
    val itemId: String,
    val selectorType: ModifyScreenerSelectorType,
    val currentValue: String,
): IModifyScreenerItem {

    override fun getId(): String { return itemId }

    override fun getItemType(): IModifyScreenerItem.ItemType { return IModifyScreenerItem.ItemType.SELECTOR_ITEM }

    override fun toString(): String { return "SelectorItem(id=$itemId, selectorType=$selectorType, currentValue=$currentValue)" }

}
