package zenralio.impact.search.scanner

import zenralio.app.R

/**
 * The instrument scanners of the impact search: the name their saved filters are kept under, the
 * title of their screen and the ids of their instruments and filters requests. Intents carry the
 * ordinal.
 */
enum class ScannerType(
    @JvmField val m_name: String,
    @JvmField val m_actionStringId: Int,
    @JvmField val m_instrumentsFixId: String,
    @JvmField val m_filtersFixId: String
) {
    STOCKS("STOCKS", R.string.STOCKS, "STK", "STK")
}
