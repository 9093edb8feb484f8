package screener.industry

import android.os.Parcel
import android.os.Parcelable

/**
 * The industry chosen in the industry selector: the filter code it sets (the sector filter), the
 * sector or industry value, and the name the pill shows.
 */
data class ScreenerCriteriaResult(
    val filterKey: String,
    val industryId: String,
    val industryName: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filterKey)
        dest.writeString(industryId)
        dest.writeString(industryName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScreenerCriteriaResult> {
            override fun createFromParcel(source: Parcel) =
                ScreenerCriteriaResult(source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<ScreenerCriteriaResult>(size)
        }
    }
}
