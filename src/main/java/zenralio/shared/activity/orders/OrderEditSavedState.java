package zenralio.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an order ticket keeps across recreation: the values of the order being entered. Screens add
 * their own fields after these (subclasses write them after calling writeToParcel here).
 */
public class OrderEditSavedState implements Parcelable {

    public static final Creator<OrderEditSavedState> CREATOR = new Creator<OrderEditSavedState>() {
        @Override
        public OrderEditSavedState createFromParcel(Parcel in) {
            return new OrderEditSavedState(in);
        }

        @Override
        public OrderEditSavedState[] newArray(int size) {
            return new OrderEditSavedState[size];
        }
    };

    public OrderDataParcelable orderData;

    public OrderEditSavedState() {
    }

    public OrderEditSavedState(Parcel source) {
        orderData = source.readParcelable(OrderDataParcelable.class.getClassLoader());
    }

    /** A flag as it is written to a parcel. */
    public static int toFlag(boolean value) {
        return value ? 1 : 0;
    }

    /** Reads a flag written with toFlag. */
    public static boolean readFlag(Parcel source) {
        return source.readInt() != 0;
    }

    public OrderDataParcelable getOrderData() { return orderData; }
    public void setOrderData(OrderDataParcelable orderData) { this.orderData = orderData; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeParcelable(orderData, flags);
    }
}
