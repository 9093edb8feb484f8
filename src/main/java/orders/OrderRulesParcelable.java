/*
 * Carries a rules message and its arrival time through an Android Parcel: writeToParcel writes the
 * string, then the long, and the Parcel constructor reads them back in that same order for
 * CREATOR.
 */
package orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order rules as they travel between screens: the raw rules message and the time it came, so
 * that OrderRulesResponse.fromSnapshot can rebuild the rules.
 */
public class OrderRulesParcelable implements Parcelable {
    private final String m_data;
    private final long m_timestamp;

    public OrderRulesParcelable(String data, long timestamp) {
        m_data = data;
        m_timestamp = timestamp;
    }

    /**
     * Reads must follow the write order, string first and then timestamp; swapping them would
     * misread the parcel.
     */
    protected OrderRulesParcelable(Parcel in) {
        m_data = in.readString();
        m_timestamp = in.readLong();
    }

    public String getData() { return m_data; }
    public long getTimestamp() { return m_timestamp; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_data);
        dest.writeLong(m_timestamp);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static field by its name, CREATOR; newArray only allocates, so its
     * slots stay null.
     */
    public static final Creator<OrderRulesParcelable> CREATOR = new Creator<OrderRulesParcelable>() {
        @Override
        public OrderRulesParcelable createFromParcel(Parcel in) {
            return new OrderRulesParcelable(in);
        }

        @Override
        public OrderRulesParcelable[] newArray(int size) {
            return new OrderRulesParcelable[size];
        }
    };
}
