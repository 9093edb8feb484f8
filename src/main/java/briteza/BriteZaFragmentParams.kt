/*
 * Carries a list of integer ids and a BriteZaType across an Android Parcel. writeToParcel writes
 * the list size, then each id, then the type's name. CREATOR reads them back in that same order,
 * so both sides must change together.
 */
package briteza

import android.os.Parcel
import android.os.Parcelable
import zenralio.activity.briteza.BriteZaType

data class BriteZaFragmentParams(val conIdList: List<Int>, val type: BriteZaType) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BriteZaFragmentParams> {
            override fun createFromParcel(parcel: Parcel): BriteZaFragmentParams {
                // The size written first sets the loop count, so a size of 0 gives an empty list.
                val size = parcel.readInt()
                val list = ArrayList<Int>(size)
                var i = 0
                while (i != size) {
                    list.add(parcel.readInt())
                    i++
                }
                // valueOf throws if the name matches no constant, and the !! throws on a null
                // string.
                val type = BriteZaType.valueOf(parcel.readString()!!)
                return BriteZaFragmentParams(list, type)
            }

            override fun newArray(size: Int): Array<BriteZaFragmentParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.conIdList.size)
        this.conIdList.forEach {
            out.writeInt(it)
        }
        out.writeString(this.type.name)
    }
}
