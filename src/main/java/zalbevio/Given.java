package zalbevio;

import utils.ListenerList;

/**
 * One call made to each listener of a portfolio.
 */
public abstract class Given implements ListenerList.ItemReceiver {

	public abstract void given(Object something);

	@Override
	public void receive(final Object item) {
		given(item);
	}
}
