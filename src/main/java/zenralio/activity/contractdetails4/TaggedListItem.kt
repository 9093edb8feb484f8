package zenralio.activity.contractdetails4

import app.keys.KeyedItem
import m.ListItemBase

/**
 * List item with a display name and a tag used as its key.
 *
 * Its collapsed state can be encoded as `tag:1` (collapsed) or `tag:0` (expanded) and read
 * back with [KeyCodec.decode].
 */
class TaggedListItem(
        m_name: String,
        m_tag: String,
        private var collapsed: Boolean) : ListItemBase(), KeyedItem {

    val name: String = m_name

    private val tag: String = m_tag

    override var isExpanded: Boolean
        get() = !collapsed
        set(value) {
            collapsed = !value
        }

    override fun getKey(): String = tag

    /**
     * For example, tag "abc" gives "abc:1" when collapsed and "abc:0" when expanded.
     */
    fun encodeCollapsedState(): String = tag + ":" + if (collapsed) COLLAPSED_VALUE else EXPANDED_VALUE

    val isSelectable: Boolean = true

    companion object KeyCodec {
        private const val COLLAPSED_VALUE = "1"
        private const val EXPANDED_VALUE = "0"

        /** Parses `tag:1` / `tag:0` into the tag and its collapsed state; null if malformed. */
        fun decode(encoded: String): Pair<String, Boolean>? {
            val parts = encoded.split(":")
            // A tag that itself contains ':' splits into more than two parts. Such an encoding
            // always decodes to null.
            if (parts.size != 2) return null
            val collapsed = when (parts[1]) {
                COLLAPSED_VALUE -> true
                EXPANDED_VALUE -> false
                else -> return null
            }
            return parts[0] to collapsed
        }
    }
}
