/*
 * Describes one market-data subscription and turns it into the outgoing message. The constructor
 * fixes the record id, contract, columns, source, filter and flags. The setters fill in the
 * optional base contract, chart flag, options and segment before toMessage is called. appendTags
 * is a separate static helper that writes "fields" entries into a StringBuffer and touches no
 * instance state.
 */
package mktdata;

import java.util.List;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import com.connection.connect.WireFormat;

import messages.MessageType;

import quotes.MktDataFields;

/**
 * One market-data subscription request: the record's server id, its contract, the columns, and
 * optional source, filter, route group, base contract and segment. {@link #toMessage()} is what
 * goes to the server.
 */
public class MarketRequest {
    /** Message type of a market-data subscription. */
    public static final String MESSAGE_TYPE = "M";

    private final String m_serverId;
    private final String m_conidEx;
    private final MktDataFields m_fields;
    private final Integer m_source;
    private final String m_filter;
    private final Object m_flags;
    private ConidEx m_base;
    private boolean m_chartRequested;
    private Object m_options;
    private String m_segment;

    public MarketRequest(String serverId, String conidEx, MktDataFields fields, Integer source, String filter, Object flags) {
        m_serverId = serverId;
        m_conidEx = conidEx;
        // A null column set falls back to MktDataFields.DEFAULT, so toMessage and getFields never
        // work from a null here.
        m_fields = fields == null ? MktDataFields.DEFAULT : fields;
        m_source = source;
        m_filter = filter;
        m_flags = flags;
    }

    /** Appends "tag=..." ids of the tags to a wire body under construction. */
    public static void appendTags(List tags, StringBuffer buffer) {
        if (tags == null) {
            return;
        }
        for (Object tag : tags) {
            // The separator goes only between entries: an empty buffer with tags [a, b] becomes
            // "F=a", SEP, "F=b", where F is the FIELDS tag id. A buffer that already holds text
            // gets a separator first.
            if (buffer.length() > 0) {
                buffer.append(WireFormat.SEP);
            }
            // A TagHandler is written as its numeric id, and any other object by its string form,
            // through StringBuffer.append.
            buffer.append(FieldTags.FIELDS.getId()).append('=').append(tag instanceof FieldTags.TagHandler
                    ? ((FieldTags.TagHandler) tag).getId() : tag);
        }
    }

    public String getServerId() { return m_serverId; }
    public String getConidEx() { return m_conidEx; }
    public MktDataFields getFields() { return m_fields; }
    public Integer getSource() { return m_source; }
    public String getFilter() { return m_filter; }
    public Object getFlags() { return m_flags; }
    public ConidEx getBase() { return m_base; }
    public void setBase(ConidEx base) { m_base = base; }
    public boolean isChartRequested() { return m_chartRequested; }
    public void setChartRequested(boolean chartRequested) { m_chartRequested = chartRequested; }
    public Object getOptions() { return m_options; }
    public void setOptions(Object options) { m_options = options; }
    public String getSegment() { return m_segment; }
    public void setSegment(String segment) { m_segment = segment; }

    /**
     * MessageType.put drops null values, so every unset optional part is left out of the message
     * instead of being sent empty. The fields go on the wire in the order of these calls.
     */
    public MessageType toMessage() {
        MessageType m = new MessageType(MESSAGE_TYPE);
        m.put(FieldTags.SERVER_ID, m_serverId);
        m.put(FieldTags.CONIDEX, m_conidEx);
        m.put(FieldTags.FIELDS, MktDataFields.encode(m_fields));
        m.put(FieldTags.SOURCE, m_source);
        m.put(FieldTags.FILTER_VALUE, m_filter);
        // The flags object is sent as its string form. Null flags are omitted rather than sent as
        // "null".
        m.put(FieldTags.SECTION, m_flags == null ? null : String.valueOf(m_flags));
        m.put(FieldTags.CHAIN_ROOT_PARENT_CONIDEX, m_base == null ? null : m_base.encode());
        // The chart request is sent only as "chart" when set. False leaves the MARKET_DATA field
        // out altogether.
        m.put(FieldTags.MARKET_DATA, m_chartRequested ? "chart" : null);
        m.put(FieldTags.SHARD_ID, m_segment);
        return m;
    }

    @Override
    public String toString() {
        return "MarketRequest[" + m_serverId + " " + m_conidEx + " " + m_fields + "]";
    }
}
