package logic;

import java.util.List;

import model.OrderMessage;

/** A screen that shows the order messages of one key. */
public interface OrderMessageView {
    OrderMessage getCurrentMessage();

    List getMessageList();

    OrderMessage getLastMessage();

    void onSubscribe();

    void onUnsubscribe();

    boolean isPersistent();

    boolean[] getFlags();

    void reset();

    void setPlugin(MessagePlugin plugin);
}
