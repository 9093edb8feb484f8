package zenralio.lorvavia;

import zenralio.app.R;

/**
 * What the direct debit notification sheet asks the user to do; each type has its title and
 * message and the label of its action.
 */
public enum DirectDebitNotificationType {
    REVIEW_DIRECT_DEBITS(R.string.DD_REVIEW_TITLE, R.string.DD_REVIEW_MESSAGE, R.string.DD_REVIEW_ACTION);

    private final int m_titleId;
    private final int m_messageId;
    private final int m_actionId;

    DirectDebitNotificationType(int titleId, int messageId, int actionId) {
        m_titleId = titleId;
        m_messageId = messageId;
        m_actionId = actionId;
    }

    public int titleId() {
        return m_titleId;
    }

    public int messageId() {
        return m_messageId;
    }

    public int actionId() {
        return m_actionId;
    }
}
