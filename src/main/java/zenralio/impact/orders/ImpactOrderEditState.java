/*
 * Parcelable state of an order ticket: the base parcel's data, a quantity-mode flag, an overnight
 * flag and a nested saved state that also holds the enabled flag. writeToParcel and the Parcel
 * constructor must keep the same order: base first, then quantity mode, then overnight, then the
 * saved state. Otherwise the fields are read back shifted.
 */
package zenralio.impact.orders;

import android.os.Parcel;
import android.os.Parcelable;

import zenralio.shared.activity.orders.BaseOrderParcel;

/**
 * The impact ticket's state kept over a re-creation: the base flags and side, the amount or
 * quantity mode, the overnight choice and whether the ticket showed the order's status
 * ("enabled"), with the saved order data ({@link ImpactOrderEditSavedState}).
 */
public class ImpactOrderEditState extends BaseOrderParcel {
    public static final Parcelable.Creator<ImpactOrderEditState> CREATOR = new Parcelable.Creator<ImpactOrderEditState>() {
        @Override
        public ImpactOrderEditState createFromParcel(Parcel in) {
            return new ImpactOrderEditState(in);
        }

        @Override
        public ImpactOrderEditState[] newArray(int size) {
            return new ImpactOrderEditState[size];
        }
    };

    /**
     * Each constructor sets this field to a non-null object, so getSavedState and the enabled
     * accessors never see null.
     */
    private final ImpactOrderEditSavedState m_savedState;
    private boolean m_quantityMode;
    private boolean m_overnight;

    public ImpactOrderEditState() {
        m_savedState = new ImpactOrderEditSavedState();
    }

    protected ImpactOrderEditState(Parcel in) {
        super(in);
        m_quantityMode = readFlag(in);
        m_overnight = readFlag(in);
        m_savedState = new ImpactOrderEditSavedState(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans are written as ints through toInt and read back through readFlag, in the order
        // the Parcel constructor expects.
        dest.writeInt(toInt(m_quantityMode));
        dest.writeInt(toInt(m_overnight));
        m_savedState.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ImpactOrderEditSavedState getSavedState() {
        return m_savedState;
    }

    /**
     * The side is stored by the base parcel, not by this class.
     */
    public void setSide(char side) {
        side(side);
    }

    public void setQuantityMode(boolean quantityMode) {
        m_quantityMode = quantityMode;
    }

    public void setOvernight(boolean overnight) {
        m_overnight = overnight;
    }

    /**
     * The enabled flag lives in the saved state, so it is written and restored with the saved
     * state rather than with the two flags above.
     */
    public void setEnabled(boolean enabled) {
        m_savedState.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return m_savedState.getEnabled();
    }
}
