/*
 * Maps each EventContractData side to a UI side that carries a color attribute and a display
 * string resource. Callers convert from a side name, a nullable boolean or a nullable Side through
 * the companion lookups, which return null when nothing matches.
 */
package zenralio.shared.control

import android.content.Context
import zenralio.shared.util.BaseUIUtil
import control.EventContractData
import app.resources.ids.AttrIds
import app.resources.ids.StringIds

/**
 * @property colorRef resource reference id
 */
enum class AEventSide(
    val side: EventContractData.Side,
    val colorRef: Int,
    var displayName: Int) {
    YES(EventContractData.Side.YES, AttrIds.eventYesColor, StringIds.eventYes) {
        override fun inverse() = NO
    },
    NO(EventContractData.Side.NO, AttrIds.eventNoColor, StringIds.eventNo) {
        override fun inverse() = YES
    };

    abstract fun inverse(): AEventSide

    /**
     * Resolves colorRef through BaseUIUtil's cached color lookup for the given context.
     */
    fun color(context: Context): Int = BaseUIUtil.getCachedColor(context, colorRef)

    companion object {
        /** The side of a code (the side's name, as Record.positionSide gives it), or null. */
        @JvmStatic
        fun fromCode(code: String?): AEventSide? = entries.firstOrNull { it.side.name == code }

        @JvmStatic
        fun findSide(isYes: Boolean?): AEventSide? {
            // Delegates the boolean-to-side conversion to EventContractData.Side.fromBoolean and
            // reuses side() for the mapping.
            return side(EventContractData.Side.fromBoolean(isYes))
        }

        @JvmStatic
        fun side(side: EventContractData.Side?): AEventSide? {
            // The when has no else branch, so it compiles only while YES and NO are all of Side's
            // values.
            return when (side) {
                null -> null
                EventContractData.Side.YES -> YES
                EventContractData.Side.NO -> NO
            }
        }
    }

}
