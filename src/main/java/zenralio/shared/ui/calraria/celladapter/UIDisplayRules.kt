/*
 * Merges the display rules of a field descriptor and its column descriptor into one set of boolean
 * rendering flags, plus the column's gravity. fromDescriptors builds each instance by scanning
 * both rule lists, and the is-prefixed getters and horizontalAlignment then expose those values to
 * readers. A flag can only be switched on, so a rule present on either descriptor turns its flag
 * on.
 */
package zenralio.shared.ui.calraria.celladapter

import column.WebAppColumnsDescriptorWrapper.ColumnDescriptor
import column.WebAppColumnsDescriptorWrapper.DisplayRules
import column.WebAppColumnsDescriptorWrapper.FieldDescriptor

data class UIDisplayRules(
    val gravity: Int,
    val supportsNegativePosition: Boolean,
    val needsPricePipFormatting: Boolean,
    val renderDifferentMktDataTypes: Boolean,
    val supportHaltedColor: Boolean,
    val isSensitive: Boolean,
    val needsInTheMoneyColoring: Boolean,
    val applyItalicsForBaseConversion: Boolean,
    val isContentHtmlWithColorInfo: Boolean,
    val isImage: Boolean)
{
    // The cell adapter reads the flags by these names.
    val isSupportsNegativePosition get() = supportsNegativePosition
    val isNeedsPricePipFormatting get() = needsPricePipFormatting
    val isRenderDifferentMktDataTypes get() = renderDifferentMktDataTypes
    val isSupportHaltedColor get() = supportHaltedColor
    val isNeedsInTheMoneyColoring get() = needsInTheMoneyColoring
    val isApplyItalicsForBaseConversion get() = applyItalicsForBaseConversion
    /** The horizontal part of gravity. */
    val horizontalAlignment get() = gravity and android.view.Gravity.HORIZONTAL_GRAVITY_MASK

    companion object {
        /**
         * Both descriptors are used: the column descriptor alone supplies gravity, and rules come
         * from both.
         */
        fun fromDescriptors(columnDescriptor: ColumnDescriptor,
                            fieldDescriptor: FieldDescriptor,
        ) : UIDisplayRules {

            // Every flag starts false, so a rule absent from both lists leaves its flag false.
            var supportsNegativePosition = false
            var needsPricePipFormatting = false
            var renderDifferentMktDataTypes = false
            var supportHaltedColor = false
            var isSensitive = false
            var needsInTheMoneyColoring = false
            var applyItalicsForBaseConversion = false
            var isContentHtmlWithColorInfo = false
            var isImage = false

            // Field rules are read before column rules, but the order has no effect because a
            // match only sets its flag to true, and a repeated rule changes nothing. Example:
            // field [PRICE] and column [NEG_POS, PRICE] give needsPricePipFormatting and
            // supportsNegativePosition true and all other flags false.
            for (rule in fieldDescriptor.displayRules() + columnDescriptor.displayRules()) {
                // Rules not named in this when fall to the else branch and leave every flag
                // unchanged.
                when (rule) {
                    DisplayRules.NEG_POS -> supportsNegativePosition = true
                    DisplayRules.PRICE -> needsPricePipFormatting = true
                    DisplayRules.MARKET_DATA_TYPE -> renderDifferentMktDataTypes = true
                    DisplayRules.HALTED -> supportHaltedColor = true
                    DisplayRules.SENSITIVE -> isSensitive = true
                    DisplayRules.IN_THE_MONEY -> needsInTheMoneyColoring = true
                    DisplayRules.APPLY_ITALICS -> applyItalicsForBaseConversion = true
                    DisplayRules.COLOR_FORMATTED -> isContentHtmlWithColorInfo = true
                    DisplayRules.IMAGE -> isImage = true
                    else -> {
                        // Ignore other or missing rules
                    }
                }
            }

            // Gravity is stored unmasked; horizontalAlignment takes the horizontal bits from it on
            // each read.
            return UIDisplayRules(
                gravity = columnDescriptor.getGravity(),
                supportsNegativePosition = supportsNegativePosition,
                needsPricePipFormatting = needsPricePipFormatting,
                renderDifferentMktDataTypes = renderDifferentMktDataTypes,
                supportHaltedColor = supportHaltedColor,
                isSensitive = isSensitive,
                needsInTheMoneyColoring = needsInTheMoneyColoring,
                applyItalicsForBaseConversion = applyItalicsForBaseConversion,
                isContentHtmlWithColorInfo = isContentHtmlWithColorInfo,
                isImage = isImage
            )
        }
    }
}
