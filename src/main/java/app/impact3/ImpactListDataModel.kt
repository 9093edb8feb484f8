/*
 * Holds one impact list as parsed from JSON, with its instruments, each identified by conid,
 * company name and symbol.
 */
package app.impact3

data class ImpactListDataModel(
    val id: String,
    val name: String,
    val description: String,
    val source: String,
    val image: String,
    val instruments: List<Instrument>
) {
    class Instrument(
        val conid: Int,
        val companyName: String,
        val symbol: String
    )
}
