package zenralio.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import zenralio.shared.activity.orders.BaseOrderParcel;

import strings.StringUtils;

/**
 * Parcelable order flags. The constructor must read fields in exactly the order writeToParcel
 * writes them, after the base class fields, or every later value shifts.
 */
public class OrderFlagsParcel extends BaseOrderParcel {

    /**
     * acceptDefaults and trailingStop start true only for the no-arg constructor. When reading
     * from a Parcel they are overwritten with the stored values.
     */
    public boolean acceptDefaults = true;
    public boolean previewEnabled;
    public boolean simulated;
    public boolean confirmed;
    public boolean overnight;
    public boolean fractional;
    public boolean cashQuantity;
    public boolean restored;

    public String accountId;

    public boolean userModified;
    public boolean trailingStop = true;
    public boolean locked;
    public boolean expanded;

    public OrderFlagsParcel() {
    }

    public OrderFlagsParcel(Parcel in) {
        super(in);
        acceptDefaults = readFlag(in);
        previewEnabled = readFlag(in);
        simulated = readFlag(in);
        confirmed = readFlag(in);
        overnight = readFlag(in);
        fractional = readFlag(in);
        cashQuantity = readFlag(in);
        restored = readFlag(in);
        // Pairs with writeToParcel: an empty string read here means no account was set.
        final String readAccountId = in.readString();
        accountId = StringUtils.isEmpty(readAccountId) ? null : readAccountId;
        userModified = readFlag(in);
        trailingStop = readFlag(in);
        locked = readFlag(in);
        expanded = readFlag(in);
    }

    public static final Parcelable.Creator<OrderFlagsParcel> CREATOR = new Parcelable.Creator<OrderFlagsParcel>() {
        public OrderFlagsParcel createFromParcel(Parcel in) {
            return new OrderFlagsParcel(in);
        }

        public OrderFlagsParcel[] newArray(int size) {
            return new OrderFlagsParcel[size];
        }
    };

    public boolean isLocked() {
        return locked;
    }

    public void setFractional(boolean fractional) {
        this.fractional = fractional;
    }

    public boolean isFractional() {
        return fractional;
    }

    public void setAcceptDefaults(boolean acceptDefaults) {
        this.acceptDefaults = acceptDefaults;
    }

    public boolean isAcceptDefaults() {
        return acceptDefaults;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setCashQuantity(boolean cashQuantity) {
        this.cashQuantity = cashQuantity;
    }

    public boolean isCashQuantity() {
        return cashQuantity;
    }

    public void setTrailingStop(boolean trailingStop) {
        this.trailingStop = trailingStop;
    }

    public boolean isTrailingStop() {
        return trailingStop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setOvernight(boolean overnight) {
        this.overnight = overnight;
    }

    public boolean isOvernight() {
        return overnight;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    public boolean isSimulated() {
        return simulated;
    }

    public void setUserModified(boolean userModified) {
        this.userModified = userModified;
    }

    /**
     * Any new field must be added at the same position here and in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(toInt(acceptDefaults));
        dest.writeInt(toInt(previewEnabled));
        dest.writeInt(toInt(simulated));
        dest.writeInt(toInt(confirmed));
        dest.writeInt(toInt(overnight));
        dest.writeInt(toInt(fractional));
        dest.writeInt(toInt(cashQuantity));
        dest.writeInt(toInt(restored));
        // A null or empty accountId is written as "". The reading constructor turns "" back into
        // null, so both come back as null.
        dest.writeString(StringUtils.isNotEmpty(accountId) ? accountId : "");
        dest.writeInt(toInt(userModified));
        dest.writeInt(toInt(trailingStop));
        dest.writeInt(toInt(locked));
        dest.writeInt(toInt(expanded));
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
