/*
 * Fills the footer shown under a staged one-cancels-another order list. bind() builds the footer
 * sentence from string resources and colours it with spans, with one layout for cancel-on-fill
 * groups and another for reduce-on-fill groups.
 */
package zenralio.shared.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import zenralio.activity.orders.oca.OneCancelsAnotherGroupType
import zenralio.shared.util.BaseUIUtil

import app.resources.ids.AttrIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds

import app.resources.AndroidResources

class StagedOcaOrderListFooterViewHolder(val view: View) {
    private val footerText: TextView = view.findViewById(ViewIds.ocaFooterText)
    /**
     * This holds the ocaFooterTextColor and is applied to the surrounding text.
     */
    private val cancelColor = BaseUIUtil.getCachedColor(view.context, AttrIds.ocaFooterTextColor)
    /**
     * This holds the ocaFooterHighlightColor and is applied to the inserted phrases.
     */
    private val normalColor = BaseUIUtil.getCachedColor(view.context, AttrIds.ocaFooterHighlightColor)

    /**
     * Inserted phrases get the ocaFooterHighlightColor and the surrounding text gets the
     * ocaFooterTextColor. Span ends are exclusive, and the last span runs to the end of the text.
     */
    fun bind(bindParams: BindParams) {
        if (bindParams.groupType.isCancelOnFill) {
            val cancelText = AndroidResources.getString(StringIds.ocaCancelOnFill)
            // This assumes cancelText ends fullText. For example, a length of 30 with a cancelText
            // of 10 gives the spans [0, 20) and [20, 30).
            val fullText = AndroidResources.getFormattedString(StringIds.ocaFooterCancelOnFill, cancelText)
            val spannable = SpannableStringBuilder(fullText)
            spannable.setSpan(
                ForegroundColorSpan(cancelColor),
                0,
                fullText.length - cancelText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(normalColor),
                fullText.length - cancelText.length,
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            footerText.text = spannable
        } else {
            // The reduce-on-fill sentence inserts partFilledText first and notFilledText last.
            // ReduceOnFillWBlock picks the with-block wording for the second phrase.
            val partFilledText = AndroidResources.getString(StringIds.ocaPartFilled)
            val notFilledText =
                AndroidResources.getString(if (bindParams.groupType == OneCancelsAnotherGroupType.ReduceOnFillWBlock) StringIds.ocaNotFilledWithBlock else StringIds.ocaNotFilled)

            val fullText =
                AndroidResources.getFormattedString(StringIds.ocaFooterReduceOnFill, partFilledText, notFilledText)
            // Example: a prefix of 5, partFilledText of 6, a middle of 4 and notFilledText of 8
            // give the spans [0,5), [5,11), [11,15) and [15,23). indexOf finds the first
            // occurrence, so partFilledText must first appear where it is inserted, and
            // notFilledText must end fullText.
            val spannable = SpannableStringBuilder(fullText)
            spannable.setSpan(
                ForegroundColorSpan(cancelColor),
                0,
                fullText.indexOf(partFilledText),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(normalColor),
                fullText.indexOf(partFilledText),
                fullText.indexOf(partFilledText) + partFilledText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(cancelColor),
                fullText.indexOf(partFilledText) + partFilledText.length,
                fullText.length - notFilledText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(normalColor),
                fullText.length - notFilledText.length,
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            footerText.text = spannable
        }
    }

    /**
     * The overridden toString prints the longer StagedOcaOrderListFooterViewHolderBindParams name
     * in place of the default BindParams.
     */
    data class BindParams(
        val groupType: OneCancelsAnotherGroupType
    ) {
        override fun toString(): String = "StagedOcaOrderListFooterViewHolderBindParams(groupType=$groupType)"
    }
}
