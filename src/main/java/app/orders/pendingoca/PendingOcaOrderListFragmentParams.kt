/*
 * Carries an OCA group id, a main order id and an optional account to the pending OCA list across
 * a Parcel.
 */
package app.orders.pendingoca

import android.os.Parcel
import android.os.Parcelable

data class PendingOcaOrderListFragmentParams(val ocaGroupId: String, val mainOrderId:Long, val orderAccount: String?) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Fields are written in the order createFromParcel reads them; changing one side alone
     * misreads every later field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(ocaGroupId)
        writeLong(mainOrderId)
        writeString(orderAccount)
    }

    companion object CREATOR : Parcelable.Creator<PendingOcaOrderListFragmentParams> {
        override fun createFromParcel(parcel: Parcel): PendingOcaOrderListFragmentParams = parcel.run {
            // The !! requires ocaGroupId to have been written non-null; only orderAccount may come
            // back null.
            PendingOcaOrderListFragmentParams(
                readString()!!,
                readLong(),
                readString()
            )
        }

        override fun newArray(size: Int): Array<PendingOcaOrderListFragmentParams?> = arrayOfNulls(size)
    }
}
