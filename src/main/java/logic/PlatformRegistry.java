package logic;

import java.util.ArrayList;
import java.util.List;

import zenralio.shared.activity.base.ActivityBaseHolder;

import model.OrderMessage;

/**
 * The order message listener of a subscription: holds the messages of its key, shows them on the
 * target and answers them.
 */
public class PlatformRegistry extends Listener implements OrderMessageListener {
    private final List<OrderMessage> m_messages = new ArrayList<>();
    private final boolean[] m_flags = new boolean[3];
    private int m_current;
    private Long m_keyId;
    private String m_text;
    private MessagePlugin m_plugin;
    private boolean m_subscribed;

    public PlatformRegistry(ActivityBaseHolder target) {
        super(target);
    }

    /** A message arrived for the key: it is kept, passed to the plugin and shown while subscribed. */
    public void addMessage(OrderMessage message) {
        synchronized (m_messages) {
            m_messages.add(message);
        }
        if (m_plugin != null) {
            m_plugin.onMessage(message);
        }
        if (m_subscribed && message != null) {
            target().displayMessage(message.text());
        }
    }

    @Override
    public OrderMessage getCurrentMessage() {
        synchronized (m_messages) {
            return m_current < m_messages.size() ? m_messages.get(m_current) : null;
        }
    }

    @Override
    public List getMessageList() {
        synchronized (m_messages) {
            return new ArrayList<>(m_messages);
        }
    }

    @Override
    public OrderMessage getLastMessage() {
        synchronized (m_messages) {
            return m_messages.isEmpty() ? null : m_messages.get(m_messages.size() - 1);
        }
    }

    @Override
    public void subscribe() {
        m_subscribed = true;
        if (m_keyId != null) {
            getRegistry().add(m_keyId);
        }
    }

    @Override
    public void unsubscribe() {
        m_subscribed = false;
        if (m_keyId != null) {
            getRegistry().remove(m_keyId);
        }
    }

    @Override
    public void setKeyId(Long value) {
        m_keyId = value;
    }

    public Long keyId() {
        return m_keyId;
    }

    /** Flags: [0] a message is confirmed, [1] the confirmation was reset, [2] the check box is on. */
    @Override
    public boolean[] getFlags() {
        return m_flags;
    }

    @Override
    public void reset() {
        synchronized (m_messages) {
            m_messages.clear();
            m_current = 0;
        }
        m_flags[0] = false;
        m_flags[1] = false;
        m_flags[2] = false;
        m_text = null;
    }

    @Override
    public void setText(String text) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }

    @Override
    public void setPlugin(MessagePlugin plugin) {
        m_plugin = plugin;
    }

    /** Answers the current message and moves to the next; callback runs once the answer is taken. */
    @Override
    public void submit(boolean messageConfirmation, OrderMessage message, boolean confirmationReset, Boolean ischeck, Runnable callback) {
        m_flags[0] = messageConfirmation;
        m_flags[1] = confirmationReset;
        if (ischeck != null) {
            m_flags[2] = ischeck;
        }
        synchronized (m_messages) {
            if (m_current < m_messages.size()) {
                m_current++;
            }
        }
        update(messageConfirmation ? "confirm" : "cancel", message);
        if (callback != null) {
            callback.run();
        }
    }
}
