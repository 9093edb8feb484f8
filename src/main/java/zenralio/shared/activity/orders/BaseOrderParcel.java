package zenralio.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import control.EventContractData;

/**
 * Base of the order ticket's parcelable state: flags travel as ints (1 for true, 0 for false).
 * Subclasses read their fields in the Parcel constructor in the order writeToParcel writes them.
 */
public abstract class BaseOrderParcel implements Parcelable {

    /** Per field of the ticket's data holder: the user changed it (kept over a re-creation). */
    private boolean[] m_dirtyFlags;
    /** The side the ticket was showing ('B', 'S'), 0 for none. */
    private char m_side;
    /** The side of an event contract's order, or null. */
    private EventContractData.Side m_eventSide;

    protected BaseOrderParcel() {
    }

    protected BaseOrderParcel(Parcel in) {
        m_dirtyFlags = in.createBooleanArray();
        m_side = (char) in.readInt();
        String eventSide = in.readString();
        m_eventSide = eventSide == null ? null : EventContractData.Side.valueOf(eventSide);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(m_dirtyFlags);
        dest.writeInt(m_side);
        dest.writeString(m_eventSide == null ? null : m_eventSide.name());
    }

    public boolean[] dirtyFlags() {
        return m_dirtyFlags;
    }

    public void setDirtyFlags(boolean[] dirtyFlags) {
        m_dirtyFlags = dirtyFlags;
    }

    public char side() {
        return m_side;
    }

    public void side(char side) {
        m_side = side;
    }

    public EventContractData.Side eventSide() {
        return m_eventSide;
    }

    public void eventSide(EventContractData.Side eventSide) {
        m_eventSide = eventSide;
    }

    public static boolean readFlag(Parcel in) {
        return in.readInt() != 0;
    }

    public static int toInt(boolean flag) {
        return flag ? 1 : 0;
    }
}
