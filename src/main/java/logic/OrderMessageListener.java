package logic;

import java.util.List;

import model.OrderMessage;

/** The listener side of an order message view: holds the messages and submits the answers. */
public interface OrderMessageListener {
    OrderMessage getCurrentMessage();

    List getMessageList();

    OrderMessage getLastMessage();

    void subscribe();

    void unsubscribe();

    void setKeyId(Long value);

    boolean[] getFlags();

    void reset();

    void setText(String text);

    void setPlugin(MessagePlugin plugin);

    void submit(boolean messageConfirmation, OrderMessage message, boolean confirmationReset, Boolean ischeck, Runnable callback);
}
