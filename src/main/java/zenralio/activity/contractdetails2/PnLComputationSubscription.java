/*
 * Holds the request parameters and the latest result lines for one P&L computation, and drives its
 * fragment through two dialog states. onLoad sends the request: it refreshes loadingState and
 * builds a text message. It then hands the message and a handler to AppConfig. A successful reply
 * stores the lines and refreshes contentState, which pushes them to the fragment. An error
 * detaches the fragment and passes it a message. When a host attaches again, onHostAttached shows
 * lines that were already received.
 */
package zenralio.activity.contractdetails2;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;

import control.AppConfig;

import app.contracts2.ErrorListener;
import app.contracts2.PnlMessageHandler;
import app.contracts2.TextBlockMessage;
import app.contracts2.TextLineList;

import messages.AnnotationResult;

import app.resources.AndroidResources;

import utils.Logger;

public class PnLComputationSubscription extends ActivityBaseHolder
{
	public final String fieldId;
	public final String conidExch;
	public final String account;
	/**
	 * Shows the fragment's loading view on activation and hides it on exit; each step checks for a
	 * fragment first.
	 */
	public final DialogState loadingState =
			new ActivityBaseHolder.DialogState()
			{
				@Override
				public final void onEnter()
				{
				}


				@Override
				public final void onExit()
				{
					setLoading(false);
				}


				@Override
				public boolean keepsVisible()
				{
					return true;
				}


				@Override
				public final void onActivate()
				{
					setLoading(true);
				}


				private void setLoading(boolean isLoading)
				{
					PnLComputationBottomSheetFragment f = fragment();
					if (f != null) {
						f.loading(isLoading);
					}
				}
			};

	/**
	 * Pushes the stored lines to the fragment on activation; entering and leaving do nothing.
	 */
	public final DialogState contentState =
			new DialogState()
			{
				@Override
				public final void onEnter()
				{
				}


				@Override
				public final void onExit()
				{
				}


				@Override
				public boolean keepsVisible()
				{
					return true;
				}


				@Override
				public final void onActivate()
				{
					PnLComputationBottomSheetFragment f = fragment();
					if (f != null) {
						f.displayPnlComputation(lines.getLines());
					}
				}
			};

	public PnLComputationSubscription(BaseSubscription.SubscriptionKey key, String fieldId, String conidExch, String account)
	{
		super(key);
		this.fieldId = fieldId;
		this.conidExch = conidExch;
		this.account = account;
	}


	@Override
	public PnLComputationBottomSheetFragment fragment()
	{
		return (PnLComputationBottomSheetFragment) super.fragment();
	}


	@Override
	public void onHostAttached(final BaseActivityCallbacks host)
	{
		// If lines were already received but contentState is not the current state, they are
		// pushed to the new fragment directly.
		if (dialogState() != contentState && lines != null) {
			contentState.onActivate();
		}
	}


	@Override
	public void onLoad()
	{
		requestPnl(fieldId, conidExch, account);
	}


	@Override
	public void onUnload()
	{
	}


	public final void requestPnl(final String fieldId, final String contractId, final String accountId)
	{
		// Loading is shown before the request is sent.
		loadingState.onRefresh();
		final AnnotationResult request = TextBlockMessage.buildTextMessage(contractId, fieldId, accountId);
		PnlMessageHandler listener = new PnlMessageHandler(new ErrorListener()
		{
			@Override
			public void onItem(TextLineList plnLines)
			{
				lines = plnLines;
				contentState.onRefresh();
			}


			@Override
			public void onError(final String errorMessage)
			{
				Logger.logWarning("Pnl computation request fail: " + errorMessage);
				PnLComputationBottomSheetFragment f = fragment();
				// The fragment is detached before it is told, so later callbacks no longer reach
				// it; the captured reference still gets the message.
				setFragment(null);
				if (f != null) {
					// A null error message is replaced by the NO_ITEMS_TO_DISPLAY string.
					f.pnlComputationDisplayFailed(errorMessage == null ? AndroidResources.getString(R.string.NO_ITEMS_TO_DISPLAY) : errorMessage);
				}
			}
		});
		AppConfig.instance().requestPnlComputation(request, listener);
	}


	/**
	 * Null until the first reply, then replaced by each later reply.
	 */
	public TextLineList lines;
}
