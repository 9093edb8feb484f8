package messages;

import app.brarovia.FieldTags;

/**
 * The data fields of one server update (market data, contract data, replies), read through
 * {@link FieldTags}. The same structure as a {@link MessageType}.
 */
public class AnnotationResult extends MessageType {

    public AnnotationResult() {
        super();
    }

    public AnnotationResult(String type) {
        super(type);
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
                put(e.tag, e.value);
            }
        }
        return this;
    }

    public String getRequestId() {
        return getString(FieldTags.REQUEST_ID.getId());
    }
}
