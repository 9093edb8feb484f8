package app.screener

import android.os.Parcel
import android.os.Parcelable

/** The location codes picked in the screener's location selector, handed back as its result. */
data class LocationSelection(
    val selectedCodeList: List<String>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(selectedCodeList)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationSelection> {
            override fun createFromParcel(source: Parcel) = LocationSelection(source.createStringArrayList()!!)

            override fun newArray(size: Int) = arrayOfNulls<LocationSelection>(size)
        }
    }
}
