/*
 * Carries a date picker's id, its starting year, month and day, and an optional lower date bound,
 * and flattens them into a Parcel and back. writeToParcel and createFromParcel must handle the
 * fields in the same order, or every later read goes out of step.
 */
package utils

import android.os.Parcel
import android.os.Parcelable

data class DatePickerDialogFragmentParams(
        val id: String,
        val year: Int,
        val monthValue: Int,
        val dayOfMonth: Int,
        val minDateMillisInDefaultTimeZone: Long? = null
) : Parcelable {

 override fun describeContents(): Int {
    return 0
 }

 override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.run {
        writeString(id)
        writeInt(year)
        writeInt(monthValue)
        writeInt(dayOfMonth)

        // The nullable Long is written as an int flag, followed by the value only when it is
        // present. For example, null writes just 0, while 1700 writes 1 and then 1700.
        minDateMillisInDefaultTimeZone ?. let {
            writeInt(1)
            writeLong(minDateMillisInDefaultTimeZone)
        } ?: run {
            writeInt(0)
        }
    }
 }

 companion object CREATOR : Parcelable.Creator<DatePickerDialogFragmentParams> {
    override fun createFromParcel(parcel: Parcel): DatePickerDialogFragmentParams {
        return DatePickerDialogFragmentParams(
            id = parcel.readString()!!,
            year = parcel.readInt(),
            monthValue = parcel.readInt(),
            dayOfMonth = parcel.readInt(),
            minDateMillisInDefaultTimeZone = parcel.readInt().let { hasMinDate ->
                if (hasMinDate == 0) {
                    null
                } else {
                    // The long is read only after a non-zero flag, which mirrors the write side
                    // and keeps the later reads in step.
                    parcel.readLong()
                }
            }
        )
    }

    override fun newArray(size: Int): Array<DatePickerDialogFragmentParams?> {
        return arrayOfNulls(size)
    }
 }
}
