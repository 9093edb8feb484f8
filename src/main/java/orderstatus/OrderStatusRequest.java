package orderstatus;

import messages.MessageType;

import orderstream.StreamRequests;

/** The request of an order status subscription: the open orders of a one-cancels-another group. */
public final class OrderStatusRequest {
    private OrderStatusRequest() {
    }

    /** The orders of the group of the account (any account when null). */
    public static MessageType create(String ocaGroupId, String account) {
        return StreamRequests.pendingOca(ocaGroupId, account);
    }
}
