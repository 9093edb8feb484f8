package zenralio.activity.contractdetails2;

import android.view.View;

import control.AppConfig;

import utils.Logger;

/**
 * A {@link View.OnClickListener} that ignores the click action if called while an Account change is pending
 */
public class ClickIgnoreWhilePendingListener implements View.OnClickListener
{
	@Override
	public void onClick(View view)
	{
		// While an account change is pending, the click is only logged and the wrapped listener is
		// not called.
		if (AppConfig.instance().isAccountChangePending()) {
			Logger.logInfo("click is ignored - AccountChangePending");
			return;
		}
		listener.onClick(view);
	}


	/**
	 * Constructor
	 * @param listener a click action listener to execute unless a pending account change is in progress
	 */
	public ClickIgnoreWhilePendingListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}


	public final View.OnClickListener listener;
}
