/*
 * Carries the id of a saved screener and its criteria list into the modify-screener screen as a
 * Parcelable. writeToParcel and CREATOR must handle the same fields in the same order: the id
 * string first, then the criteria.
 */
package modifyscreener

import android.os.Parcel
import android.os.Parcelable
import app.screener.criteria.FilterStateList

/** What the modify-screener screen opens with: the saved screener's id and its criteria. */
data class ModifyScreenerParams(
    val screenerId: String,
    val initial: FilterStateList
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(screenerId)
        dest.writeParcelable(initial, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ModifyScreenerParams> {
            // Reads the values back in write order. The !! throws if either value came back null.
            override fun createFromParcel(source: Parcel) = ModifyScreenerParams(
                source.readString()!!,
                source.readParcelable(FilterStateList::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ModifyScreenerParams>(size)
        }
    }
}
