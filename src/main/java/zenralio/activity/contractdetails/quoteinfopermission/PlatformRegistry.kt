package zenralio.activity.contractdetails.quoteinfopermission

import marketdata.ColumnIds
import marketdata.IntFlags

/** The record columns every quote-info/permission view reads (labels and trading keys of the contract). */
object PlatformRegistry {
    @JvmField
    val DEFAULT_FLAGS = IntFlags(
        ColumnIds.SNAPSHOT_LABEL,
        ColumnIds.SECONDARY_LABEL,
        ColumnIds.EXTRA_INFO,
        ColumnIds.TRADING_KEYS
    )
}
