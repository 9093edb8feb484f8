/*
 * Wraps a list of FilterRow so it travels as one Parcelable. writeTypedList writes each row
 * through FilterRow's writeToParcel, and createTypedArrayList rebuilds the rows with
 * FilterRow.CREATOR.
 */
package app.screener.criteria

import android.os.Parcel
import android.os.Parcelable

/**
 * The criteria already chosen on the list screen, handed to the criteria screens.
 */
data class FilterStateList(val rows: List<FilterRow>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(rows)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FilterStateList> {
            override fun createFromParcel(source: Parcel): FilterStateList =
                FilterStateList(source.createTypedArrayList(FilterRow.CREATOR) ?: emptyList())

            override fun newArray(size: Int) = arrayOfNulls<FilterStateList>(size)
        }
    }
}
