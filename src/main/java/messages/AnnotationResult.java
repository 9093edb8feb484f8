package messages;

import app.brarovia.FieldTags;

/**
 * The data fields of one server update (market data, contract data, replies), read through
 * {@link FieldTags}. The same structure as a {@link MessageType}.
 */
public class AnnotationResult extends MessageType {

    /** Records the fields that a merge changed (tag, market-data column or null, old and new value). */
    public interface ChangeSink {
        void setChange(Integer tag, Integer column, Object oldValue, Object newValue);
    }

    public AnnotationResult() {
        super();
    }

    public AnnotationResult(String type) {
        super(type);
    }

    /** A copy of another message's type and fields. */
    public AnnotationResult(MessageType other) {
        super(other == null ? "" : other.getType());
        if (other != null) {
            merge(other);
        }
    }

    public static AnnotationResult parse(String body) {
        AnnotationResult result = new AnnotationResult();
        result.read(body);
        return result;
    }

    /** Copies every field of the other message into this one (later values win on read). */
    public AnnotationResult merge(MessageType other) {
        if (other != null) {
            for (Entry e : other.entries()) {
                set(e.tag, e.value);
            }
        }
        return this;
    }

    /**
     * Copies the fields of the update into this message, replacing earlier values of the same tags.
     * Each tag whose value changed is recorded in the change set (when one is given); with
     * onlyChanges the unchanged fields are not copied.
     */
    public AnnotationResult merge(MessageType update, boolean onlyChanges, Object changes) {
        if (update == null) {
            return this;
        }
        for (Entry e : update.entries()) {
            String old = getString(e.tag);
            boolean changed = old == null ? e.value != null : !old.equals(e.value);
            if (changed || !onlyChanges) {
                set(e.tag, e.value);
            }
            if (changed && changes instanceof ChangeSink) {
                ((ChangeSink) changes).setChange(e.tag, null, old, e.value);
            }
        }
        return this;
    }

    /** Adds one field (a tag value) or, for a message, its fields. */
    public AnnotationResult add(Object field) {
        if (field instanceof FieldTags.TagValue) {
            FieldTags.TagValue tv = (FieldTags.TagValue) field;
            put(tv.getId(), tv.getValue());
        } else if (field instanceof MessageType) {
            merge((MessageType) field);
        }
        return this;
    }

    /**
     * Prepares the message before its fields are added: the fields that a subclass writes in
     * writeHeader and writeBody become the message's first fields (a plain message writes none).
     */
    public void init() {
        StringBuffer body = new StringBuffer();
        writeHeader(body);
        writeBody(body);
        if (body.length() > 0) {
            for (String field : body.toString().split(String.valueOf(com.connection.connect.WireFormat.SEP))) {
                addFieldText(field);
            }
        }
    }

    /** Writes the message's header fields (e.g. its message type tag) ahead of its own fields; none by default. */
    public void writeHeader(StringBuffer s) {
    }

    /** Writes the message's own fields ("tag=value", separated) into the body; none by default. */
    public void writeBody(StringBuffer s) {
    }

    /** Same as init(). */
    public void initialize() {
        init();
    }

    /** Same as init(): called before the fields are added. */
    public void prepare() {
        init();
    }

    /** Adds one field (a tag value), or the fields of a message; same as add. */
    public AnnotationResult addField(Object field) {
        return add(field);
    }

    /** Appends the fields of the message (wire form) to the buffer. */
    public void appendTo(StringBuffer buffer) {
        buffer.append(encode());
    }

    /** The value of a field by wire id. */
    public String get(int tag) {
        return getString(tag);
    }

    public String getRequestId() {
        return getString(FieldTags.REQUEST_ID.getId());
    }

    /** Adds one "tag=value" field text (as the tags' m(...) builds it); text without a numeric tag is ignored. */
    public AnnotationResult addFieldText(String field) {
        if (field != null) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                try {
                    put(Integer.parseInt(field.substring(0, eq).trim()), field.substring(eq + 1));
                } catch (NumberFormatException e) {
                    // not a field
                }
            }
        }
        return this;
    }

    /** Starts the message afresh: every field is dropped, the type stays. */
    public void removeFields() {
        for (Entry e : new java.util.ArrayList<>(entries())) {
            remove(e.tag);
        }
    }

    private Object m_state;

    /** The message's heading: its type. */
    public String getHeading() {
        return getType();
    }

    /** A state the owner keeps with the message (copied with it). */
    public Object getState() {
        return m_state;
    }

    public void setState(Object state) {
        m_state = state;
    }

    /**
     * The fields of the message, each with its tag, as a live list: adding to it adds the field to
     * the message.
     */
    public java.util.List<brarovia.FixField> getFields() {
        return new java.util.AbstractList<brarovia.FixField>() {
            @Override
            public brarovia.FixField get(int index) {
                return knownFields().get(index);
            }

            @Override
            public int size() {
                return knownFields().size();
            }

            @Override
            public boolean add(brarovia.FixField field) {
                addField(field);
                return true;
            }

            @Override
            public brarovia.FixField remove(int index) {
                brarovia.FixField field = get(index);
                AnnotationResult.this.remove(field.getTag().getId());
                return field;
            }
        };
    }

    /** The value of the tag in this message, read as the tag's type (null when absent). */
    public Object getTagValue(FieldTags.TagHandler tag) {
        return tag.getValue(this);
    }

    /** Adds an order field (see getFields). */
    public AnnotationResult addTag(tags.OrderTag tag) {
        return addField(tag);
    }

    private java.util.List<brarovia.FixField> knownFields() {
        java.util.List<brarovia.FixField> fields = new java.util.ArrayList<>();
        for (Entry e : entries()) {
            FieldTags.TagHandler tag = FieldTags.forFixId(e.tag);
            if (tag != null) {
                fields.add(tag.create(e.value));
            }
        }
        return fields;
    }

    /** Adds one field. */
    public AnnotationResult addField(brarovia.FixField field) {
        if (field != null) {
            put(field.getTag().getId(), field.getValue());
        }
        return this;
    }

    /** Sets one field, replacing its earlier value. */
    public AnnotationResult updateField(brarovia.FixField field) {
        if (field != null) {
            remove(field.getTag().getId());
            addField(field);
        }
        return this;
    }
}
