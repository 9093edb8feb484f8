package logic;

import model.OrderMessage;

/** Gets each order message that reaches a message listener. */
public interface MessagePlugin {
    void onMessage(OrderMessage message);
}
