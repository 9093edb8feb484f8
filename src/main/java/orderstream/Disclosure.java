package orderstream;

import app.brarovia.FieldTags;

import messages.MessageType;

/** One order as an order stream reports it: id, contract, side, size, type, price, status and its group. */
public class Disclosure {
    private final MessageType m_fields;

    public Disclosure(MessageType fields) {
        m_fields = fields;
    }

    private String field(FieldTags.TagHandler tag) {
        return m_fields.getString(tag.getId());
    }

    /** The order's fields as the stream sent them. */
    public MessageType fields() { return m_fields; }

    public long orderId() {
        String id = field(FieldTags.ORDER_ID);
        return id == null ? -1L : Long.parseLong(id.trim());
    }

    public String conidEx() { return field(FieldTags.CONIDEX); }
    public String side() { return field(FieldTags.SIDE); }
    public String quantity() { return field(FieldTags.QUANTITY); }
    public String orderType() { return field(FieldTags.ORDER_TYPE); }
    public String limitPrice() { return field(FieldTags.LIMIT_PRICE); }
    public String stopPrice() { return field(FieldTags.STOP_PRICE); }
    public String status() { return field(FieldTags.ORDER_STATUS); }
    public String ocaGroup() { return field(FieldTags.OCA_GROUP); }
    /** The type of the order's one-cancels-another group (OneCancelsAnotherGroupType code), or null. */
    public String ocaTypeCode() { return field(FieldTags.OCA_TYPE); }

    @Override
    public String toString() {
        return "Disclosure" + m_fields;
    }
}
