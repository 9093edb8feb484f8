/*
 * Holds an order ticket's flags, chosen account, partition id, control type and order data so they
 * can travel in a Parcel, for example through an Intent or saved state. writeToParcel and the
 * Parcel constructor handle the same fields in the same order, after the base class's own part.
 * CREATOR builds instances from a Parcel through that constructor. Adding, removing or moving a
 * field in one of the two without the other shifts every later read. Booleans travel as ints
 * through the base class helpers, a missing account id as an empty string, and a missing control
 * type as -1.
 */
package zenralio.activity.orders;

import android.os.Parcel;

import zenralio.shared.activity.orders.OrderDataParcelable;
import android.os.Parcelable;

import zenralio.shared.activity.orders.BaseOrderParcel;

import orderform.OrderEntryDataSource;

import strings.StringUtils;

public class OrderFlagsParcel extends BaseOrderParcel {

    /**
     * With the no-arg constructor, acceptDefaults and trailingStop start true and every other flag
     * starts false; a parcel's values replace these.
     */
    public boolean acceptDefaults = true;
    public boolean previewEnabled;
    public boolean simulated;
    public boolean confirmed;
    public boolean overnight;
    public boolean fractional;
    public boolean cashQuantity;
    public boolean restored;

    /**
     * Null and empty both mean no account: an empty string written to a parcel comes back as null.
     */
    public String accountId;

    public boolean userModified;
    public boolean trailingStop = true;
    public boolean locked;
    public boolean expanded;

    // The ticket's layout state: its mode, which sections are expanded, the chart trader pane.
    public boolean advancedMode;
    public boolean previewExpanded;
    public boolean conditionsExpanded;
    public boolean legsExpanded;
    public boolean performanceDetailsExpanded;
    public boolean bondDetailsExpanded;
    public boolean bondDescriptionExpanded;
    public boolean comparableBondsExpanded;
    public boolean chartTraderShown;
    public String partitionId;
    public OrderEntryDataSource.ControlType controlType;

    /**
     * Parcelled last, after the control type; it may be null.
     */
    private OrderDataParcelable orderData;

    public OrderFlagsParcel() {
    }

    public OrderFlagsParcel(Parcel in) {
        // The base class reads its fields first, matching super.writeToParcel writing first.
        super(in);
        acceptDefaults = readFlag(in);
        previewEnabled = readFlag(in);
        simulated = readFlag(in);
        confirmed = readFlag(in);
        overnight = readFlag(in);
        fractional = readFlag(in);
        cashQuantity = readFlag(in);
        restored = readFlag(in);
        final String readAccountId = in.readString();
        // Turns the empty string written for a missing id back into null, so both null and "" read
        // back as null.
        accountId = StringUtils.isEmpty(readAccountId) ? null : readAccountId;
        userModified = readFlag(in);
        trailingStop = readFlag(in);
        locked = readFlag(in);
        expanded = readFlag(in);
        advancedMode = readFlag(in);
        previewExpanded = readFlag(in);
        conditionsExpanded = readFlag(in);
        legsExpanded = readFlag(in);
        performanceDetailsExpanded = readFlag(in);
        bondDetailsExpanded = readFlag(in);
        bondDescriptionExpanded = readFlag(in);
        comparableBondsExpanded = readFlag(in);
        chartTraderShown = readFlag(in);
        partitionId = in.readString();
        final int type = in.readInt();
        // -1 means no control type; any other value is an ordinal into ControlType.values(), so 2
        // gives the third constant. Reordering that enum changes what earlier parcels decode to.
        controlType = type < 0 ? null : OrderEntryDataSource.ControlType.values()[type];
        // Uses OrderDataParcelable's class loader so the parcelled class can be found when reading
        // it back.
        orderData = in.readParcelable(OrderDataParcelable.class.getClassLoader());
    }

    /**
     * Android calls this to rebuild the object from a Parcel; newArray serves typed array
     * creation.
     */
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

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each write must line up with the read in the Parcel constructor, field for field and in
        // the same order.
        dest.writeInt(toInt(acceptDefaults));
        dest.writeInt(toInt(previewEnabled));
        dest.writeInt(toInt(simulated));
        dest.writeInt(toInt(confirmed));
        dest.writeInt(toInt(overnight));
        dest.writeInt(toInt(fractional));
        dest.writeInt(toInt(cashQuantity));
        dest.writeInt(toInt(restored));
        // A null or empty accountId is written as "" so the string slot is always present; the
        // reader turns it back into null.
        dest.writeString(StringUtils.isNotEmpty(accountId) ? accountId : "");
        dest.writeInt(toInt(userModified));
        dest.writeInt(toInt(trailingStop));
        dest.writeInt(toInt(locked));
        dest.writeInt(toInt(expanded));
        dest.writeInt(toInt(advancedMode));
        dest.writeInt(toInt(previewExpanded));
        dest.writeInt(toInt(conditionsExpanded));
        dest.writeInt(toInt(legsExpanded));
        dest.writeInt(toInt(performanceDetailsExpanded));
        dest.writeInt(toInt(bondDetailsExpanded));
        dest.writeInt(toInt(bondDescriptionExpanded));
        dest.writeInt(toInt(comparableBondsExpanded));
        dest.writeInt(toInt(chartTraderShown));
        // partitionId is written as is, null included, and readString returns it unchanged.
        dest.writeString(partitionId);
        // The constant's ordinal, or -1 for null, matching the check on read.
        dest.writeInt(controlType == null ? -1 : controlType.ordinal());
        // The flags passed in are handed on to the order data's own writeToParcel.
        dest.writeParcelable(orderData, flags);
    }

    /** The order's values kept with the ticket's state; cleared once the order was sent. */
    public void setOrderData(OrderDataParcelable orderData) {
        this.orderData = orderData;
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

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode) {
        this.advancedMode = advancedMode;
    }

    public boolean isPreviewExpanded() {
        return previewExpanded;
    }

    public void setPreviewExpanded(boolean previewExpanded) {
        this.previewExpanded = previewExpanded;
    }

    public boolean isConditionsExpanded() {
        return conditionsExpanded;
    }

    public void setConditionsExpanded(boolean conditionsExpanded) {
        this.conditionsExpanded = conditionsExpanded;
    }

    public boolean isLegsExpanded() {
        return legsExpanded;
    }

    public void setLegsExpanded(boolean legsExpanded) {
        this.legsExpanded = legsExpanded;
    }

    public boolean isPerformanceDetailsExpanded() {
        return performanceDetailsExpanded;
    }

    public void setPerformanceDetailsExpanded(boolean performanceDetailsExpanded) {
        this.performanceDetailsExpanded = performanceDetailsExpanded;
    }

    public boolean isBondDetailsExpanded() {
        return bondDetailsExpanded;
    }

    public void setBondDetailsExpanded(boolean bondDetailsExpanded) {
        this.bondDetailsExpanded = bondDetailsExpanded;
    }

    public boolean isBondDescriptionExpanded() {
        return bondDescriptionExpanded;
    }

    public void setBondDescriptionExpanded(boolean bondDescriptionExpanded) {
        this.bondDescriptionExpanded = bondDescriptionExpanded;
    }

    public boolean isComparableBondsExpanded() {
        return comparableBondsExpanded;
    }

    public void setComparableBondsExpanded(boolean comparableBondsExpanded) {
        this.comparableBondsExpanded = comparableBondsExpanded;
    }

    public void setChartTraderShown(boolean chartTraderShown) {
        this.chartTraderShown = chartTraderShown;
    }

    public String partitionId() {
        return partitionId;
    }

    public void setPartitionId(String partitionId) {
        this.partitionId = partitionId;
    }

    public OrderEntryDataSource.ControlType controlType() {
        return controlType;
    }

    public void setControlType(OrderEntryDataSource.ControlType controlType) {
        this.controlType = controlType;
    }
}
