package control;

import marketdata.IntFlags;

/**
 * A record subscriber that is also told when the subscriptions of a combination's legs are done
 * ({@link #onLoginEvent()}).
 */
public abstract class BaseLogic implements LoginListener {
    private final IntFlags m_fields;

    protected BaseLogic(IntFlags fields) {
        m_fields = fields == null ? new IntFlags() : fields;
    }

    @Override
    public IntFlags getFields() {
        return m_fields;
    }

    public void onLoginEvent() {
    }
}
