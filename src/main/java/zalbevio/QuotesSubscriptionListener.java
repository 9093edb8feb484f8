package zalbevio;

import control.AppConfig;
import messages.ApiError;

/**
 * The reply handler of one portfolio request: reads each reply into a SectionRow and hands it to
 * the portfolio's ResponseHandler (section rows to onUpdate, the others to onSuccess).
 */
public class QuotesSubscriptionListener implements AppConfig.MessageHandler {

	public final ZalbeVioType m_type;
	public final ZalbeVio.Mode m_mode;
	public final ResponseHandler m_handler;

	public QuotesSubscriptionListener(final ZalbeVioType type, final ZalbeVio.Mode mode, final ResponseHandler handler) {
		m_type = type;
		m_mode = mode;
		m_handler = handler;
	}

	public ZalbeVioType getType() {
		return m_type;
	}

	/** The request that ends the subscription of this command's portfolio type. */
	public PortfolioRequest createUnsubscribe() {
		return PortfolioRequest.unsubscribe(m_type);
	}

	@Override
	public void onMessage(final ApiError reply) {
		if (m_handler == null) {
			return;
		}
		final SectionRow row = new SectionRow(reply);
		if (row.getType() != null) {
			m_handler.onUpdate(row);
		} else {
			m_handler.onSuccess(row);
		}
	}

	@Override
	public void onFailure(final String reason) {
		if (m_handler != null) {
			m_handler.onFailure(reason, null);
		}
	}
}
