/*
 * Holds an order's security type, symbol, exchange, side and display settings, and turns them into
 * the styled line of text shown for that order. buildDisplayText first forms the symbol part,
 * optionally with a coloured record label, then picks a layout from the security type and flags.
 * For non-crypto types it formats a string resource around a text marker and splices the styled
 * symbol in at that marker. The object is passed around as a Parcelable, written and read as six
 * strings in a fixed order.
 */
package app.orderinfo

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.contracts2.SecurityType
import app.resources.AndroidResources
import app.resources.ids.StringIds
import zenralio.shared.activity.orders.OrderDataParcelable
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo
import control.PositionEventType
import control.Record
import orders.OrderRulesResponse

class OrderSymbolInfo(
    @JvmField val secType: SecurityType,
    @JvmField val symbol: String?,
    @JvmField val exchange: String?,
    @JvmField val side: PositionEventType,
    @JvmField val displayName: String?,
    @JvmField val showExchange: Boolean?
) : Parcelable {

    fun buildDisplayText(orderRules: OrderRulesResponse?, record: Record?, context: Context?): CharSequence {
        var formattedSymbol: CharSequence? = this.symbol
        // All three conditions must hold for the label to appear; with a null context or record
        // the plain symbol is used, so 'ABC' stays 'ABC' instead of 'ABC@' plus the label.
        if (context != null && record != null && DeviceInfo.shouldShowRecordLabel(record)) {
            formattedSymbol = TextUtils.concat(
                "${this.symbol}@",
                BaseUIUtil.getRecordLabelWithColor(context, record)
            )
        }

        if (SecurityType.isCrypto(this.secType)) {
            // For crypto, showExchange true returns a plain string without the symbol part; any
            // other value, including null, appends the symbol part directly after the display
            // name.
            return if (this.showExchange == true) {
                "${this.side.label} ${this.displayName} ${this.exchange}"
            } else {
                TextUtils.concat("${this.side.label} ${this.displayName}", formattedSymbol)
            }
        }

        var nameToUse = this.displayName
        val templateId: Int

        if (SecurityType.isInternalBag(this.secType)) {
            if (this.side.isBuy) {
                val fmtString = orderRules?.getSizeDisplay()
                // With no rules or no size format the display name is used as is, and a null
                // display name becomes the text 'null'.
                nameToUse = if (fmtString == null) {
                    this.displayName.toString()
                } else {
                    java.lang.String.format(fmtString, this.displayName)
                }
                templateId = StringIds.order_side_detailed_description
            } else {
                templateId = StringIds.order_side_description
            }
        } else if (this.showExchange == true) {
            nameToUse = "${this.displayName} ${this.exchange}"
            templateId = StringIds.order_side_detailed_description
        } else if (SecurityType.isOptions(this.secType) || SecurityType.isBagType(this.secType)) {
            templateId = StringIds.order_side_detailed_description
        } else {
            templateId = StringIds.order_side_description
        }

        val combined = AndroidResources.getFormattedString(
            templateId,
            this.side.label,
            nameToUse,
            "symbolexchange"
        )
        val parts = combined.split("symbolexchange")
        // For example, if formatting gave 'Buy X symbolexchange', the split yields 'Buy X ' and
        // '', and the result is 'Buy X ' followed by the styled symbol.
        return TextUtils.concat(parts[0], formattedSymbol, parts[1])
    }

    fun getSide(): PositionEventType {
        return this.side
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the reads in createFromParcel; a null showExchange is
     * written as the text 'null'.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(secType.getCode())
        dest.writeString(symbol)
        dest.writeString(exchange)
        dest.writeString(side.getCode().toString())
        dest.writeString(displayName)
        dest.writeString(showExchange.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderSymbolInfo> = object : Parcelable.Creator<OrderSymbolInfo> {
            override fun createFromParcel(source: Parcel): OrderSymbolInfo? {
                val secType = SecurityType.fromCode(source.readString())
                val symbol = source.readString()
                val exchange = source.readString()
                val label = PositionEventType.fromLabel(source.readString())
                val displayName = source.readString()
                val showExchangeStr = source.readString()
                // Only the text 'true', in any case, reads back as true, so a null or missing flag
                // arrives as false.
                val showExchange = showExchangeStr?.toBoolean() ?: false
                return OrderSymbolInfo(secType, symbol, exchange, label, displayName, showExchange)
            }

            override fun newArray(size: Int): Array<OrderSymbolInfo?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun create(
            secType: SecurityType,
            symbol: String?,
            exchange: String?,
            side: PositionEventType,
            orderData: OrderDataParcelable
        ): OrderSymbolInfo {
            return OrderSymbolInfo(secType, symbol, exchange, side, orderData.displayName, orderData.showExchange)
        }
    }
}
