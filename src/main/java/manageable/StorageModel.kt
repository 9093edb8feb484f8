package manageable

import zenralio.shared.ui.manageitems.HeaderItem
import zenralio.shared.ui.manageitems.ManageableItemConfig
import zenralio.shared.ui.manageitems.ResetToDefaultItem

/**
 * Model of a manage-items screen for one storage key: which items show, in which order, and which
 * are hidden. The edit state starts from the stored config (StorageRegistry); commit stores it and
 * calls persist.
 */
abstract class StorageModel(val storageKey: String) {

    /** The edit state: ids of the visible items in order, and ids of the hidden items. */
    class State(val items: MutableList<String>, val hidden: MutableList<String>)

    private var state: State? = null

    /** Id to whether the item may be shown at all. */
    abstract fun getAllowedMap(): MutableMap<String, Boolean>

    open fun getAllowedMapView(): Map<String, Boolean> = getAllowedMap()

    /** Id to the label shown for the item; its order is the default order. */
    abstract fun getLabelMap(): MutableMap<String, String>

    /** Ids waiting to be added to the visible items, or null. */
    open fun getPending(): List<String>? = null

    /** Ids never used by this screen, or null. */
    open fun getUnusedList(): List<String>? = null

    /** The number of items that must stay visible. */
    open fun getMinVisibleCount(): Int = 0

    abstract fun getManageTitle(): String

    open fun getVisibleTitle(): String = getManageTitle()

    open fun getHiddenTitle(): String = ""

    open fun getResetTitle(): String = ""

    /** Writes the registry's config of this key to the user's storage. */
    abstract fun persist()

    fun getState(): State {
        return state ?: buildState(StorageRegistry.config(storageKey)).also { state = it }
    }

    private fun allowedIds(): List<String> {
        val allowed = getAllowedMap()
        return getLabelMap().keys.filter { allowed[it] == true } + allowed.keys.filter { it !in getLabelMap() && allowed[it] == true }
    }

    private fun buildState(config: ManageableItemConfig?): State {
        val allowed = allowedIds()
        if (config == null) {
            return State(allowed.toMutableList(), mutableListOf())
        }
        val visible = config.visibleIds().filter { it in allowed }.toMutableList()
        val hidden = config.hiddenIds().filter { it in allowed && it !in visible }.toMutableList()
        // Items added since the config was stored show at the end.
        allowed.filter { it !in visible && it !in hidden }.forEach { visible.add(it) }
        return State(visible, hidden)
    }

    fun label(id: String): String = getLabelMap()[id] ?: id

    /** False when hiding would leave fewer visible items than the minimum. */
    fun canHide(): Boolean = getState().items.size > getMinVisibleCount()

    fun hide(id: String): Boolean {
        val current = getState()
        if (!canHide() || !current.items.remove(id)) {
            return false
        }
        current.hidden.add(id)
        return true
    }

    fun show(id: String): Boolean {
        val current = getState()
        if (!current.hidden.remove(id)) {
            return false
        }
        current.items.add(id)
        return true
    }

    fun moveVisible(from: Int, to: Int) {
        val items = getState().items
        items.add(to, items.removeAt(from))
    }

    fun resetToDefault() {
        state = buildState(null)
    }

    /** The list the screen shows: header, visible items, header, hidden items, reset row. */
    fun buildManageableList(): ManageableList {
        val current = getState()
        return ManageableList(
            current.items.toList(),
            current.hidden.toList(),
            HeaderItem(getVisibleTitle()),
            HeaderItem(getHiddenTitle()),
            ResetToDefaultItem(getResetTitle()),
            0 until current.items.size
        )
    }

    /** Stores the edit state in the registry and persists it. */
    fun commit() {
        val current = getState()
        StorageRegistry.put(storageKey, ManageableItemConfig(current.items, current.hidden))
        persist()
    }

    companion object {
        @JvmStatic
        fun serialize(config: ManageableItemConfig): String = config.toJson()

        @JvmStatic
        fun deserialize(text: String): ManageableItemConfig? = ManageableItemConfig.fromJson(text)
    }
}
