package zenralio.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the order ticket's parcelable state: flags travel as ints (1 for true, 0 for false).
 * Subclasses read their fields in the Parcel constructor in the order writeToParcel writes them.
 */
public abstract class BaseOrderParcel implements Parcelable {

    protected BaseOrderParcel() {
    }

    protected BaseOrderParcel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static boolean readFlag(Parcel in) {
        return in.readInt() != 0;
    }

    public static int toInt(boolean flag) {
        return flag ? 1 : 0;
    }
}
