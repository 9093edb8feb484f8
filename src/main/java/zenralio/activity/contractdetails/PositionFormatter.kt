package zenralio.activity.contractdetails

import control.Record

/** The position text of the details: the account's position as the server formats it ("" without one). */
object PositionFormatter {
    @JvmStatic
    fun format(record: Record): String = record.formattedPosition ?: ""
}
