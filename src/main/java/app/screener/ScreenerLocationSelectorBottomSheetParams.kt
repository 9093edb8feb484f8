/*
 * Parcelable arguments for the screener location selector bottom sheet: the selected location
 * strings and a selector string. Both are written and read in the same order, and equality and
 * hashing cover both fields.
 */
package app.screener

import android.os.Parcel
import android.os.Parcelable

class ScreenerLocationSelectorBottomSheetParams(
    val selectedLocationList: List<String>,
    val selector: String
) : Parcelable {

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of fields must match createFromParcel: the list first, then the selector.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(selectedLocationList)
        parcel.writeString(selector)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenerLocationSelectorBottomSheetParams) return false

        if (selectedLocationList != other.selectedLocationList) return false
        if (selector != other.selector) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal params always share a hash code.
     */
    override fun hashCode(): Int {
        var result = selectedLocationList.hashCode()
        result = 31 * result + selector.hashCode()
        return result
    }

    override fun toString(): String {
        return "ScreenerLocationSelectorBottomSheetParams(selectedLocationList=$selectedLocationList, selector=$selector)"
    }

    companion object CREATOR : Parcelable.Creator<ScreenerLocationSelectorBottomSheetParams> {
        /**
         * The !! assertions hold for parcels written by writeToParcel, since both fields are
         * non-null when written; a parcel holding a null here throws NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): ScreenerLocationSelectorBottomSheetParams {
            return ScreenerLocationSelectorBottomSheetParams(
                selectedLocationList = parcel.createStringArrayList()!!,
                selector = parcel.readString()!!
            )
        }

        /**
         * The framework fills this array later, so the slots start out null.
         */
        override fun newArray(size: Int): Array<ScreenerLocationSelectorBottomSheetParams?> {
            return arrayOfNulls(size)
        }
    }
}
