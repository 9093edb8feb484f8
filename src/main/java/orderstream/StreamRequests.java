package orderstream;

import app.brarovia.FieldTags;

import messages.MessageType;

/** The requests that order streams send. */
public final class StreamRequests {
    /** The message type of order stream requests and of their updates. */
    public static final String MESSAGE_TYPE = "OS";

    private StreamRequests() {
    }

    /** The open orders of one one-cancels-another group of an account (any account when null). */
    public static MessageType pendingOca(String ocaGroupId, String account) {
        MessageType m = new MessageType(MESSAGE_TYPE);
        m.put(FieldTags.OCA_GROUP, ocaGroupId);
        m.put(FieldTags.ACCOUNT_OR_ALLOC_ID, account);
        return m;
    }
}
