package app.screener.criteria

import android.os.Parcel
import android.os.Parcelable

/**
 * A criterion as handed between screens: filter id, filter values by code, and the factor and
 * weight it sorts by (null when it only filters).
 */
data class FilterRow(
    val filterId: String,
    val values: Map<String, String?>,
    val factorId: String?,
    val weight: Int?
) : Parcelable {
    // The criteria screen reads the weight and the values under these names.
    val sortOrder: Int? get() = weight
    val filterValues: Map<String, String?> get() = values

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filterId)
        dest.writeInt(values.size)
        for ((k, v) in values) {
            dest.writeString(k)
            dest.writeString(v)
        }
        dest.writeString(factorId)
        dest.writeValue(weight)
    }

    companion object {
        @JvmStatic
        fun fromFactor(entry: FactorEntry) = FilterRow(entry.id, entry.filterValues, entry.dataId, entry.sortOrder)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterRow> {
            override fun createFromParcel(source: Parcel): FilterRow {
                val filterId = source.readString()!!
                val values = LinkedHashMap<String, String?>()
                repeat(source.readInt()) { values[source.readString()!!] = source.readString() }
                val factorId = source.readString()
                val weight = source.readValue(Int::class.java.classLoader) as Int?
                return FilterRow(filterId, values, factorId, weight)
            }

            override fun newArray(size: Int) = arrayOfNulls<FilterRow>(size)
        }
    }
}
