package app.screener.criteria

import android.os.Parcel
import android.os.Parcelable
import zenralio.activity.screenersv2.criteria.ScreenerCriteriaScreenType

/**
 * What the criteria screen opens with: the asset class (selector) of the screener, its locations,
 * the filters the host screen implies (filter code to value), the screen type, the criteria already
 * chosen, and whether the all-active tab is forced.
 */
data class ScreenerCriteriaArgs(
    val assetClass: String,
    val locations: List<String>,
    val implicitFilters: Map<String, String>,
    val screenType: ScreenerCriteriaScreenType,
    val filterStateList: FilterStateList?,
    val forceAllActive: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(assetClass)
        dest.writeStringList(locations)
        dest.writeInt(implicitFilters.size)
        for ((k, v) in implicitFilters) {
            dest.writeString(k)
            dest.writeString(v)
        }
        dest.writeString(screenType.name)
        dest.writeParcelable(filterStateList, flags)
        dest.writeInt(if (forceAllActive) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScreenerCriteriaArgs> {
            override fun createFromParcel(source: Parcel): ScreenerCriteriaArgs {
                val assetClass = source.readString()!!
                val locations = source.createStringArrayList() ?: arrayListOf()
                val filters = LinkedHashMap<String, String>()
                repeat(source.readInt()) { filters[source.readString()!!] = source.readString()!! }
                val screenType = ScreenerCriteriaScreenType.valueOf(source.readString()!!)
                val stateList = source.readParcelable<FilterStateList>(FilterStateList::class.java.classLoader)
                return ScreenerCriteriaArgs(assetClass, locations, filters, screenType, stateList, source.readInt() == 1)
            }

            override fun newArray(size: Int) = arrayOfNulls<ScreenerCriteriaArgs>(size)
        }
    }
}
