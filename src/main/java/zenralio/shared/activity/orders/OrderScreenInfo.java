package zenralio.shared.activity.orders;

import control.OrderTicketBase;
import control.Record;

import orders.OrderTypeToken;

/**
 * What an order controller is built from: the screen's subscription (its dialogs and hourglasses),
 * the subscription's callbacks, the screen side ({@link ActivityRef}) and the order the screen opens
 * with (contract record, side, preset values). The setters return this, so a screen chains them.
 */
public class OrderScreenInfo {

    private final OrderSubscriptionLogic m_subscriptionLogic;
    private final OrderEntryCallbacks m_previewContext;
    private final ActivityRef m_activityRef;
    private Record m_record;
    /** The order's side ('B' buy, 'S' sell), also the controller's order mode. */
    private Character m_side;
    private OrderTypeToken m_orderType;
    /** The ticket opens in the multi-order layout. */
    private boolean m_needFlipToMulti;
    /** The ticket edits an order that joins a one-cancels-another group. */
    private boolean m_ocaSecondaryOrderEditMode;
    /** The order the new order is attached to. */
    private String m_preSetParentId;
    /** The trigger price the ticket opens with. */
    private Double m_preSetTriggerPrice;
    /** The order that the new order replaces. */
    private String m_relocateOrderId;
    /** The order is for overnight trading. */
    private boolean m_overnightOrder;
    /** The account the ticket opens with. */
    private OrderAccountData m_predefinedAccountData;
    /** The order trades a combination of legs. */
    private boolean m_comboTradeOrder;
    /** The account the order is for. */
    private String m_accountId;
    /** The quantity of the order already placed. */
    private Double m_placedQty;
    /** The partition of the account. */
    private String m_partitionId;
    /** Where the order was started, sent with it. */
    private String m_origin;
    /** The contract the order goes to when it is not the record's. */
    private String m_conid;
    /** The order closes a position. */
    private Boolean m_closeFlag;
    /** The order has a one-cancels-another group. */
    private Boolean m_ocaFlag;
    /** The order is an option order. */
    private Boolean m_optionFlag;
    /** The limit price the order opens with. */
    private Double m_limitPrice;
    /** The user's note on the order. */
    private String m_orderNote;

    public OrderScreenInfo(OrderSubscriptionLogic subscriptionLogic, OrderEntryCallbacks previewContext, ActivityRef activityRef) {
        m_subscriptionLogic = subscriptionLogic;
        m_previewContext = previewContext;
        m_activityRef = activityRef;
    }

    public OrderSubscriptionLogic getSubscriptionLogic() {
        return m_subscriptionLogic;
    }

    public OrderSubscriptionLogic subscriptionLogic() {
        return m_subscriptionLogic;
    }

    /** The subscription that hosts the controller's dialogs and hourglasses. */
    public OrderSubscriptionLogic getHost() {
        return m_subscriptionLogic;
    }

    /** The callbacks that order previews report to. */
    public OrderEntryCallbacks getPreviewContext() {
        return m_previewContext;
    }

    public ActivityRef getActivityRef() {
        return m_activityRef;
    }

    public OrderScreenInfo record(Record record) {
        m_record = record;
        return this;
    }

    public OrderScreenInfo setRecord(Record record) {
        return record(record);
    }

    public Record getRecord() {
        return m_record;
    }

    public Record getCurrentRecord() {
        return m_record;
    }

    /** The record as the ticket's market data source. */
    public OrderTicketBase getOrderTicket() {
        return m_record;
    }

    public OrderScreenInfo side(char side) {
        m_side = side;
        return this;
    }

    public OrderScreenInfo setSide(char side) {
        return side(side);
    }

    public OrderScreenInfo action(char action) {
        return side(action);
    }

    public Character getSide() {
        return m_side;
    }

    public Character getOrderMode() {
        return m_side;
    }

    public OrderScreenInfo orderTypeToken(OrderTypeToken orderType) {
        m_orderType = orderType;
        return this;
    }

    public OrderScreenInfo preSetOrderType(OrderTypeToken orderType) {
        return orderTypeToken(orderType);
    }

    public OrderTypeToken getOrderType() {
        return m_orderType;
    }

    public OrderScreenInfo needFlipToMulti(boolean needFlipToMulti) {
        m_needFlipToMulti = needFlipToMulti;
        return this;
    }

    public boolean isNeedFlipToMulti() {
        return m_needFlipToMulti;
    }

    public OrderScreenInfo ocaSecondaryOrderEditMode(boolean ocaSecondaryOrderEditMode) {
        m_ocaSecondaryOrderEditMode = ocaSecondaryOrderEditMode;
        return this;
    }

    public boolean isOcaSecondaryOrderEditMode() {
        return m_ocaSecondaryOrderEditMode;
    }

    public OrderScreenInfo preSetParentId(String preSetParentId) {
        m_preSetParentId = preSetParentId;
        return this;
    }

    public String getPreSetParentId() {
        return m_preSetParentId;
    }

    public OrderScreenInfo preSetTriggerPrice(Double preSetTriggerPrice) {
        m_preSetTriggerPrice = preSetTriggerPrice;
        return this;
    }

    public Double getPreSetTriggerPrice() {
        return m_preSetTriggerPrice;
    }

    public OrderScreenInfo relocateOrderId(String relocateOrderId) {
        m_relocateOrderId = relocateOrderId;
        return this;
    }

    public String getRelocateOrderId() {
        return m_relocateOrderId;
    }

    public OrderScreenInfo overnightOrder(boolean overnightOrder) {
        m_overnightOrder = overnightOrder;
        return this;
    }

    public boolean isOvernightOrder() {
        return m_overnightOrder;
    }

    public OrderScreenInfo predefinedAccountData(OrderAccountData predefinedAccountData) {
        m_predefinedAccountData = predefinedAccountData;
        return this;
    }

    public OrderAccountData getPredefinedAccountData() {
        return m_predefinedAccountData;
    }

    public OrderScreenInfo comboTradeOrder(boolean comboTradeOrder) {
        m_comboTradeOrder = comboTradeOrder;
        return this;
    }

    public boolean isComboTradeOrder() {
        return m_comboTradeOrder;
    }

    public OrderScreenInfo accountId(String accountId) {
        m_accountId = accountId;
        return this;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public OrderScreenInfo placedQty(Double placedQty) {
        m_placedQty = placedQty;
        return this;
    }

    public Double getPlacedQty() {
        return m_placedQty;
    }

    public OrderScreenInfo partitionId(String partitionId) {
        m_partitionId = partitionId;
        return this;
    }

    public String getPartitionId() {
        return m_partitionId;
    }

    public OrderScreenInfo origin(String origin) {
        m_origin = origin;
        return this;
    }

    public String getOrigin() {
        return m_origin;
    }

    public OrderScreenInfo conid(String conid) {
        m_conid = conid;
        return this;
    }

    public String getConid() {
        return m_conid;
    }

    public OrderScreenInfo closeFlag(Boolean closeFlag) {
        m_closeFlag = closeFlag;
        return this;
    }

    public Boolean getCloseFlag() {
        return m_closeFlag;
    }

    public OrderScreenInfo ocaFlag(Boolean ocaFlag) {
        m_ocaFlag = ocaFlag;
        return this;
    }

    public Boolean getOcaFlag() {
        return m_ocaFlag;
    }

    public OrderScreenInfo optionFlag(Boolean optionFlag) {
        m_optionFlag = optionFlag;
        return this;
    }

    public Boolean getOptionFlag() {
        return m_optionFlag;
    }

    public OrderScreenInfo limitPrice(Double limitPrice) {
        m_limitPrice = limitPrice;
        return this;
    }

    public Double getLimitPrice() {
        return m_limitPrice;
    }

    public OrderScreenInfo orderNote(String orderNote) {
        m_orderNote = orderNote;
        return this;
    }

    public String getOrderNote() {
        return m_orderNote;
    }
}
