/*
 * Carries the body of a custom scanner snapshot request, with Gson mapping each private field to
 * its JSON key. equals, hashCode and toString all read the same four fields, so two requests built
 * from identical selector, locations, scanner and filters compare equal and hash alike.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

import com.google.gson.annotations.SerializedName

/**
 * This represents the request required to get custom scanner snapshot.
 */
internal class CustomScannerSnapshotRequest(
        @SerializedName("selector")
        private val selector: String,
        @SerializedName("locations")
        private val locations: List<String>,
        @SerializedName("scanner")
        private val scanner: String,
        @SerializedName("filters")
        private val filters: List<Filter>
) {
    override fun equals(other: Any?): Boolean =
            if(other === this)
                true
            else if(other is CustomScannerSnapshotRequest)
                this.selector == other.selector &&
                        this.locations == other.locations &&
                        this.scanner == other.scanner &&
                        this.filters == other.filters
            else
                false

    /**
     * Starts at 0 and folds each field in with multiplier 31; list hashes depend on element order,
     * so reordered locations or filters give a different hash and also compare unequal.
     */
    override fun hashCode(): Int {
        var res = 0
        res = 31 * res + this.selector.hashCode()
        res = 31 * res + this.locations.hashCode()
        res = 31 * res + this.scanner.hashCode()
        res = 31 * res + this.filters.hashCode()

        return res
    }

    override fun toString(): String = "CustomScannerSnapshotRequest(" +
            "selector=$selector, " +
            "locations=$locations, " +
            "scanner=$scanner, " +
            "filters=$filters"+
            ")"
}
