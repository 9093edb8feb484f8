/*
 * Carries the chosen criteria and the screen type across a Parcel. writeToParcel flattens each
 * FactorEntry field by field, and createFromParcel reads them back in exactly the same order, so
 * the two must change together. The screen type travels as its enum name.
 */
package app.screener.criteria

import android.os.Parcel
import android.os.Parcelable
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType

/**
 * The criteria chosen on the criteria screen and the screen type they were chosen on, as handed
 * back to the screen that opened it.
 */
class CriteriaSnapshot(
    private val criteria: List<FactorEntry>,
    private val parameters: ScreenerCriteriaScreenType
) : Parcelable {
    fun criteria(): List<FactorEntry> = criteria

    fun parameters(): ScreenerCriteriaScreenType = parameters

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The entry count goes first, so the reader knows how many entries to read; for example, a
        // count of 2 reads back two entries.
        dest.writeInt(criteria.size)
        for (entry in criteria) {
            dest.writeString(entry.id)
            dest.writeString(entry.label)
            dest.writeString(entry.dataId)
            dest.writeValue(entry.sortOrder)
            // Column ids are written as strings, so after reading they come back as a Set of
            // Strings, whatever their type before. A null set stays null.
            dest.writeValue(entry.hmdsColIdSet?.map { it.toString() }?.let { ArrayList(it) })
            dest.writeInt(entry.filterValues.size)
            // Filter values go as a count followed by key/value pairs. The reader fills a
            // LinkedHashMap, which keeps the written order.
            for ((k, v) in entry.filterValues) {
                dest.writeString(k)
                dest.writeString(v)
            }
        }
        dest.writeString(parameters.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CriteriaSnapshot> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): CriteriaSnapshot {
                val entries = ArrayList<FactorEntry>()
                repeat(source.readInt()) {
                    // The id and the label are read with !!, because FactorEntry declares them
                    // non-null, so the writer always writes them.
                    val id = source.readString()!!
                    val label = source.readString()!!
                    val dataId = source.readString()
                    val sortOrder = source.readValue(Int::class.java.classLoader) as Int?
                    val columns = (source.readValue(ArrayList::class.java.classLoader) as ArrayList<Any>?)?.toSet()
                    val values = LinkedHashMap<String, String?>()
                    repeat(source.readInt()) { values[source.readString()!!] = source.readString() }
                    entries.add(FactorEntry(id, label, dataId, sortOrder, columns, values))
                }
                // valueOf throws IllegalArgumentException if the written name matches no
                // ScreenerCriteriaScreenType constant.
                return CriteriaSnapshot(entries, ScreenerCriteriaScreenType.valueOf(source.readString()!!))
            }

            override fun newArray(size: Int) = arrayOfNulls<CriteriaSnapshot>(size)
        }
    }
}
