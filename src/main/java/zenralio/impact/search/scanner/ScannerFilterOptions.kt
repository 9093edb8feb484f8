package zenralio.impact.search.scanner

import org.json.JSONObject
import zenralio.shared.persistent.UserPersistentStorage

/**
 * The filters of an instrument scanner: what the server offers (Filter: id, name and its options)
 * and the options a user chose (ScannerFilterOption), which are kept per scanner type in the
 * user's storage as their JSON texts joined by the object replacement character.
 */
object ScannerFilterOptions {
    private const val SEPARATOR = "\ufffc"

    /** One option of a filter: {filter, id, name}; its id is what the instruments request sends. */
    class ScannerFilterOption(json: JSONObject) {
        val filterId: String = json.optString("filter")
        val id: String = json.getString("id")
        val name: String = json.optString("name", id)

        fun toJson(): JSONObject = JSONObject().put("filter", filterId).put("id", id).put("name", name)
    }

    /** One filter the server offers: {id, name, options: [{id, name}]}. */
    class Filter(json: JSONObject) {
        val id: String = json.getString("id")
        val name: String = json.optString("name", id)
        val options: List<ScannerFilterOption> = json.optJSONArray("options").let { array ->
            (0 until (array?.length() ?: 0)).map { ScannerFilterOption(JSONObject(array!!.getJSONObject(it).toString()).put("filter", id)) }
        }
    }

    /** Keeps the chosen options of that scanner type in the user's storage. */
    @JvmStatic
    fun save(type: ScannerType, options: List<ScannerFilterOption>) {
        UserPersistentStorage.currentStorage()?.setScannerFilters(type.m_name, options.joinToString(SEPARATOR) { it.toJson().toString() })
    }

    /** The options as the fragment arguments carry them (their JSON texts), and back. */
    @JvmStatic
    fun toStrings(options: List<ScannerFilterOption>): ArrayList<String> = options.mapTo(ArrayList()) { it.toJson().toString() }

    @JvmStatic
    fun fromStrings(texts: List<String>?): List<ScannerFilterOption> = texts.orEmpty().map { ScannerFilterOption(JSONObject(it)) }
}
