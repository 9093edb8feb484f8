package zenralio.shared.activity.orders;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The values of an order ticket as text, handed between screens (ticket, preview, confirmation)
 * and kept across recreation: account, contract, side, size, type, prices, time in force and the
 * preview's results. Each value has a getter (name()) and a chained setter (name(value)).
 */
public class OrderDataParcelable implements Parcelable {

    /** Why the values are taken: to keep the ticket's state, or to send the order. */
    public enum ParcelableContext { SAVE_STATE, TRANSMIT }

    private final Bundle m_values;

    public OrderDataParcelable() {
        m_values = new Bundle();
    }

    protected OrderDataParcelable(Parcel in) {
        m_values = in.readBundle(OrderDataParcelable.class.getClassLoader());
    }

    /** The values of a live order, to fill a ticket that changes it. */
    public static OrderDataParcelable fromOrder(orders.OrderEntry order) {
        OrderDataParcelable data = new OrderDataParcelable();
        if (order != null) {
            data.orderId(order.getOrderId()).conidEx(order.getConidEx()).side(order.getSide())
                    .quantity(order.getQuantity()).orderType(order.getOrderType()).limitPrice(order.getPrice());
        }
        return data;
    }

    private OrderDataParcelable put(String key, String value) {
        m_values.putString(key, value);
        return this;
    }

    private String get(String key) {
        return m_values.getString(key);
    }

    private OrderDataParcelable putFlag(String key, boolean value) {
        m_values.putBoolean(key, value);
        return this;
    }

    // ---- order ----
    /** Sets one field by its name: to the value when there is one, else to the side. */
    public void setField(String name, String side, String value) {
        if (name != null) {
            put(name, value != null ? value : side);
        }
    }

    /** How the attached (price / time) rules of the order are shown (AttachOrderDisplayStatus codes). */
    public String attachedPriceRuleStatus() { return get("attachedPriceRuleStatus"); }
    public void setAttachedPriceRuleStatus(String v) { put("attachedPriceRuleStatus", v); }
    public String attachedTimeRuleStatus() { return get("attachedTimeRuleStatus"); }
    public void setAttachedTimeRuleStatus(String v) { put("attachedTimeRuleStatus", v); }

    public String accountId() { return get("accountId"); }
    public String accountCode() { return get("accountCode"); }
    public OrderDataParcelable accountCode(String v) { return put("accountCode", v); }
    public OrderDataParcelable accountId(String v) { return put("accountId", v); }
    public void setAccountId(String v) { accountId(v); }
    public void setAccount(String v) { accountId(v); }
    public String conidEx() { return get("conidEx"); }
    public OrderDataParcelable conidEx(String v) { return put("conidEx", v); }
    public void setConidex(String v) { conidEx(v); }
    public String side() { return get("side"); }
    public String getSide() { return side(); }
    public OrderDataParcelable side(String v) { return put("side", v); }
    public void setSide(String v) { side(v); }
    public String quantity() { return get("quantity"); }
    public String getSize() { return quantity(); }
    public OrderDataParcelable quantity(String v) { return put("quantity", v); }
    public void setQuantity(String v) { quantity(v); }
    /** The size, or the given text when none is set. */
    public String getSizeOrDefault(String defaultSize) { return quantity() != null ? quantity() : defaultSize; }
    /** The size as a number (unparsable text: 0), or the given size when none is set. */
    public double getSizeOrDefault(double defaultSize) { return quantity() != null ? zenralio.shared.util.BaseUIUtil.parseDoubleOrZero(quantity()) : defaultSize; }
    public boolean isInCash() { return m_values.getBoolean("cashQuantity"); }
    public Boolean isCashSize() { return isInCash(); }
    public OrderDataParcelable cashQuantity(boolean v) { return putFlag("cashQuantity", v); }
    public String orderType() { return get("orderType"); }
    public String getOrderType() { return orderType(); }
    public OrderDataParcelable orderType(String v) { return put("orderType", v); }
    public void setOrderType(String v) { orderType(v); }
    /** The limit price (the price of the order). */
    public String price() { return get("limitPrice"); }
    public String getLimitPrice() { return price(); }
    public OrderDataParcelable limitPrice(String v) { return put("limitPrice", v); }
    /** The stop (auxiliary) price. */
    public String auxPrice() { return get("stopPrice"); }
    public String getStopPrice() { return auxPrice(); }
    public OrderDataParcelable stopPrice(String v) { return put("stopPrice", v); }
    public String tif() { return get("tif"); }
    public String getTif() { return tif(); }
    public OrderDataParcelable tif(String v) { return put("tif", v); }
    public void setTimeInForce(String v) { tif(v); }
    public String outsideRth() { return get("outsideRth"); }
    public String getOutsideRth() { return outsideRth(); }
    public OrderDataParcelable outsideRth(String v) { return put("outsideRth", v); }
    public void setOutsideRth(String v) { outsideRth(v); }
    public String orderId() { return get("orderId"); }
    public OrderDataParcelable orderId(String v) { return put("orderId", v); }
    /** The id of the order this one replaces (a modification). */
    public String replaceId() { return get("replaceId"); }
    public OrderDataParcelable replaceId(String v) { return put("replaceId", v); }
    /** "true" when this is the profit-taker of a bracket ("false" unless set). */
    public String bracketTp() { return m_values.getString("bracketTp", "false"); }
    /** The attached profit taker's display status (an AttachOrderDisplayStatus.Status name). */
    public OrderDataParcelable takeProfitStatus(String v) { return put("takeProfitStatus", v); }
    /** The attached stop loss's display status. */
    public OrderDataParcelable stopLossStatus(String v) { return put("stopLossStatus", v); }
    public OrderDataParcelable bracketTp(String v) { return put("bracketTp", v); }
    /** "true" when the order closes the whole position. */
    public String zeroOutPosition() { return get("zeroOutPosition"); }
    public OrderDataParcelable zeroOutPosition(String v) { return put("zeroOutPosition", v); }
    public String getDsz() { return get("displaySize"); }
    public OrderDataParcelable displaySize(String v) { return put("displaySize", v); }
    public String getTa() { return get("trailingAmount"); }
    public OrderDataParcelable trailingAmount(String v) { return put("trailingAmount", v); }
    public String getTu() { return get("trailingUnit"); }
    public OrderDataParcelable trailingUnit(String v) { return put("trailingUnit", v); }
    public String getTt() { return get("trailTrigger"); }
    public OrderDataParcelable trailTrigger(String v) { return put("trailTrigger", v); }
    public String getRoa() { return get("returnOffsetAmount"); }
    public OrderDataParcelable returnOffsetAmount(String v) { return put("returnOffsetAmount", v); }
    public String getRop() { return get("returnOffsetPercent"); }
    public OrderDataParcelable returnOffsetPercent(String v) { return put("returnOffsetPercent", v); }
    public String getAllocId() { return get("allocId"); }
    /** The contract's name as the ticket shows it. */
    public String getDisplayName() { return get("displayName"); }
    public OrderDataParcelable displayName(String v) { return put("displayName", v); }
    /** Whether the ticket shows the exchange after the name; null when not set. */
    public Boolean getShowExchange() { return m_values.containsKey("showExchange") ? m_values.getBoolean("showExchange") : null; }
    public OrderDataParcelable allocId(String v) { return put("allocId", v); }
    public String getAllocMethod() { return get("allocMethod"); }
    public OrderDataParcelable allocMethod(String v) { return put("allocMethod", v); }
    public String getAllocPercent() { return get("allocPercent"); }
    public OrderDataParcelable allocPercent(String v) { return put("allocPercent", v); }

    // ---- preview results ----
    public String warningText() { return get("warningText"); }
    public OrderDataParcelable warningText(String v) { return put("warningText", v); }
    public String previewId() { return get("previewId"); }
    public OrderDataParcelable previewId(String v) { return put("previewId", v); }
    public String commissionText() { return get("commissionText"); }
    public OrderDataParcelable commissionText(String v) { return put("commissionText", v); }
    public String amountText() { return get("amountText"); }
    public OrderDataParcelable amountText(String v) { return put("amountText", v); }
    public String marginText() { return get("marginText"); }
    public OrderDataParcelable marginText(String v) { return put("marginText", v); }
    public String confirmation() { return get("confirmation"); }
    public OrderDataParcelable confirmation(String v) { return put("confirmation", v); }
    public boolean requiresConfirmation() { return m_values.getBoolean("requiresConfirmation"); }
    public OrderDataParcelable requiresConfirmation(boolean v) { return putFlag("requiresConfirmation", v); }
    public boolean hasWarnings() { return m_values.getBoolean("hasWarnings"); }
    public OrderDataParcelable hasWarnings(boolean v) { return putFlag("hasWarnings", v); }
    public String intraday() { return get("intraday"); }
    public OrderDataParcelable intraday(String v) { return put("intraday", v); }

    // ---- state ----
    public boolean isOrderSent() { return m_values.getBoolean("orderSent"); }
    public OrderDataParcelable orderSent(boolean v) { return putFlag("orderSent", v); }

    /** An order needs at least a side and a size. */
    public boolean isValid() { return side() != null && quantity() != null; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(m_values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDataParcelable> CREATOR = new Creator<OrderDataParcelable>() {
        @Override
        public OrderDataParcelable createFromParcel(Parcel in) {
            return new OrderDataParcelable(in);
        }

        @Override
        public OrderDataParcelable[] newArray(int size) {
            return new OrderDataParcelable[size];
        }
    };

    @Override
    public String toString() {
        return "OrderDataParcelable" + m_values;
    }
}
