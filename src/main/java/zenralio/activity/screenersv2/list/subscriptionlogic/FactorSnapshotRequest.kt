/*
 * Carries the body of a factor snapshot request, serialized by Gson under the annotated keys,
 * where factors is a list of id and weight pairs. Both the request and its nested Factor compare
 * by value. The request's equals and hashCode delegate to list equality, which calls Factor.equals
 * and Factor.hashCode on each element, so the nested overrides are what make two requests with
 * equal factor lists match.
 */
package zenralio.activity.screenersv2.list.subscriptionlogic

import com.google.gson.annotations.SerializedName

/**
 * This represents the request required to get factor snapshot.
 */
internal class FactorSnapshotRequest(
        @SerializedName("selector")
        private val selector: String,
        @SerializedName("locations")
        private val locations: List<String>,
        @SerializedName("factors")
        private val factors: List<Factor>,
        @SerializedName("filters")
        private val filters: List<Filter>
) {
    /**
     * One weighted factor; two instances are equal only when both id and weight match, so the same
     * id with weights 1 and 2 counts as two different factors.
     */
    class Factor(
            @SerializedName("id")
            val id: String,
            @SerializedName("weight")
            val weight: Int
    ) {
        override fun equals(other: Any?): Boolean =
                if(other === this)
                    true
                else if(other is Factor)
                    this.id == other.id && this.weight == other.weight
                else
                    false

        override fun hashCode(): Int {
            var res = 0
            res = 31 * res + this.id.hashCode()
            res = 31 * res + this.weight.hashCode()

            return res
        }

        override fun toString(): String = "Factor(" +
                "id=$id, " +
                "weight=${weight})"
    }

    override fun equals(other: Any?): Boolean =
            if(other === this)
                true
            else if(other is FactorSnapshotRequest)
                this.selector == other.selector &&
                        this.locations == other.locations &&
                        this.factors == other.factors &&
                        this.filters == other.filters
            else
                false

    /**
     * Same 31-fold as Factor, seeded with 0; reordering factors or filters changes the result.
     */
    override fun hashCode(): Int {
        var res = 0
        res = 31 * res + this.selector.hashCode()
        res = 31 * res + this.locations.hashCode()
        res = 31 * res + this.factors.hashCode()
        res = 31 * res + this.filters.hashCode()

        return res
    }

    override fun toString(): String = "FactorSnapshotRequest(" +
            "selector=$selector, " +
            "locations=$locations, " +
            "factors=$factors, " +
            "filters=$filters"+
            ")"
}
