/*
 * Parcelable saved state for the order-entry ticket that adds one enabled flag to the base
 * OrderEditSavedState. writeToParcel appends the flag after the base fields. The Parcel
 * constructor reads it back right after super(source), so the write and read orders must stay
 * aligned.
 */
package zenralio.impact.orders;

import android.os.Parcel;
import android.os.Parcelable;

import zenralio.shared.activity.orders.OrderEditSavedState;

/**
 * Saved state.
 */
public class ImpactOrderEditSavedState extends OrderEditSavedState {

    /**
     * Android rebuilds the state from a parcel through this creator, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ImpactOrderEditSavedState> CREATOR =
            new Parcelable.Creator<ImpactOrderEditSavedState>() {
                @Override
                public ImpactOrderEditSavedState createFromParcel(Parcel in) {
                    return new ImpactOrderEditSavedState(in);
                }

                @Override
                public ImpactOrderEditSavedState[] newArray(int size) {
                    return new ImpactOrderEditSavedState[size];
                }
            };
    /**
     * Instantiates a new saved state.
     */
    public ImpactOrderEditSavedState() {
        super();
    }

    /**
     * Instantiates a new saved state.
     *
     * @param source the source
     */
    public ImpactOrderEditSavedState(Parcel source) {
        super(source);
        // Reads the int that writeToParcel wrote with toFlag. It overrides the field's default of
        // true, because field initialisers run before this line.
        enabled = readFlag(source);
    }

    /**
     * True for freshly created state; restored state takes the parcelled value.
     */
    public boolean enabled = true;

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel destination, int overwrite) {
        super.writeToParcel(destination, overwrite);
        destination.writeInt(OrderEditSavedState.toFlag(enabled));
    }
}
