package preview;

import ic.OrderPreviewRequest;

import progress.ProgressIndicator;

/**
 * The preview request of an order ticket that also reports how fetching its cost report ended:
 * the last outcome is kept (null before any).
 */
public class PreviewRequest extends OrderPreviewRequest implements ProgressIndicator {
    private volatile Boolean m_reportFetched;

    @Override
    public void onSuccess() {
        m_reportFetched = Boolean.TRUE;
    }

    @Override
    public void onFailure() {
        m_reportFetched = Boolean.FALSE;
    }

    /** TRUE when the cost report was fetched, FALSE when that failed, null before either. */
    public Boolean reportFetched() {
        return m_reportFetched;
    }
}
