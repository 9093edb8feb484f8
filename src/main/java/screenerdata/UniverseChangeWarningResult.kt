package screenerdata

import android.os.Parcel
import android.os.Parcelable

/**
 * A value picked in a modify-screener selector menu (region or product): the selector row's id,
 * the picked code and its shown name. It waits inside the universe-change warning until confirmed.
 */
data class UniverseChangeWarningResult(
    val itemId: String,
    val code: String,
    val displayName: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(itemId)
        dest.writeString(code)
        dest.writeString(displayName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UniverseChangeWarningResult> {
            override fun createFromParcel(source: Parcel) =
                UniverseChangeWarningResult(source.readString()!!, source.readString()!!, source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<UniverseChangeWarningResult>(size)
        }
    }
}
