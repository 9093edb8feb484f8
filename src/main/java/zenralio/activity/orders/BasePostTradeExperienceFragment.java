/*
 * Post-trade screen for a single order. It drives an animated status icon through LOADING,
 * SUBMITTED, FILLED, CANCELLED and FAILED, shows a panel when an order is directly routed, and
 * builds intents to modify the order, view its trades or open a recurring investment. The order id
 * and side come from the subscription's order preview when available, falling back to the fragment
 * arguments. The icon status and subscribe state are saved in onSaveInstanceGuarded and restored
 * in onViewCreatedGuarded. The image and panel fields are only bound in onViewCreatedGuarded, so
 * updateOrderStatusIcon, resetAnimation and updateFromRecord must run after it.
 */
package zenralio.activity.orders;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.orders.ManualCancelTimeDialog;
import zenralio.shared.activity.orders.RecurringInvestmentListener;
import zenralio.shared.activity.orders.OrderCancelActivity;
import zenralio.shared.activity.orders.ManualCancelTimeHandler;
import zenralio.shared.orderstrades.OrdersTradesPageType;
import zenralio.shared.orderstrades.OrdersTradesIntentBuilder;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.recurringinvestment.RecurringInvestment;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;
import zenralio.shared.util.BaseUIUtil;

import control.PositionEventType;
import control.Record;

import app.resources.AndroidResources;

import app.android.ServiceLocator;

import app.bridge.SubscriptionManager;

import app.contracts.select.ContractSelectedParcelable;

import control.RecordListener;

import orders.OrderCancelCallback;
import orders.OrderPreview;

import org.json.JSONException;

import strings.StringUtils;

public abstract class BasePostTradeExperienceFragment<T extends OrderCancelActivity>
		extends BaseFragment<T> implements ManualCancelTimeHandler.Listener, RecordListener, RecurringInvestmentListener
{
	private static final String ORDER_ICON_STATUS = "ORDER_ICON_STATUS";
	private static final String ORDER_SUBSCRIBE_STATE = "ORDER_SUBSCRIBE_STATE";

	public enum OrderStatusRequest { SUBSCRIBED, SUCCEEDED, FAILED }

	/**
	 * Saved and restored with the instance state; subclasses read and change it.
	 */
	protected OrderStatusRequest m_subscribeState = OrderStatusRequest.SUBSCRIBED;
	/**
	 * Order id taken from the arguments in onCreateGuarded; Long.MAX_VALUE when none was supplied.
	 */
	protected Long m_orderId;

	public enum OrderIconStatus { NONE, LOADING, SUBMITTED, FILLED, CANCELLED, FAILED }


	private ImageView m_orderStatusCircleBorderImage;
	private ImageView m_orderStatusLoadingImage;
	private ImageView m_orderStatusSubmittedImage;
	private ImageView m_orderStatusFilledImage;
	private ImageView m_orderStatusCancelledImage;
	protected ImageView m_orderStatusFailedImage;
	/**
	 * Last status applied to the icon. updateOrderStatusIcon compares against it so that a
	 * repeated status does not restart its animation.
	 */
	private OrderIconStatus m_orderIconStatus = OrderIconStatus.NONE;
	/**
	 * The animation currently driving the icon images, kept so it can be cancelled before the next
	 * one starts.
	 */
	private AnimatorSet m_orderIconAnimator = null;

	private View m_directedExchangePanel;
	private TextView m_directedExchangeText;

	/**
	 * Only a running animator is cancelled and dropped. A finished one stays referenced until the
	 * next start replaces it.
	 */
	private void tryCancelCurrentOrderIconAnimation()
	{
		if (m_orderIconAnimator != null && m_orderIconAnimator.isRunning())
		{
			m_orderIconAnimator.cancel();
			m_orderIconAnimator = null;
		}
	}

	/**
	 * Returns null when there is no subscription, no preview, or the preview has no id yet.
	 */
	public Long orderIdFromStatusMessage()
	{
		final OrderCancelActivity subscription = (OrderCancelActivity) getSubscription();
		OrderPreview orderPreview = (subscription != null) ? subscription.getOrderEntryData() : null;
		return (orderPreview != null && orderPreview.orderId() != null) ? Long.valueOf(orderPreview.orderId()) : null;
	}

	/**
	 * Maps the preview's side code, as a string, through PositionEventType.fromLabel. Returns null
	 * when the preview is missing or not available.
	 */
	public PositionEventType getOrderSide()
	{
		final OrderCancelActivity subscription = (OrderCancelActivity) getSubscription();
		OrderPreview orderPreview = (subscription != null) ? subscription.getOrderEntryData() : null;
		return (orderPreview != null && orderPreview.isAvailable()) ? PositionEventType.fromLabel(StringUtils.asString(orderPreview.getSideCode())) : null;
	}

	@Override
	public Long orderId()
	{
		// The live preview id wins. For example, before the preview carries an id, an
		// argument-less fragment reports Long.MAX_VALUE.
		Long orderId = orderIdFromStatusMessage();
		return (orderId != null) ? orderId : m_orderId;
	}

	public Intent createModifyOrderIntent()
	{
		// Starts from a copy of the arguments so the original bundle is not changed. It then
		// overrides the side and id only when the preview supplies them.
		final Bundle extras = new Bundle(getArguments());
		final PositionEventType side = getOrderSide();
		if (side != null)
			extras.putChar("zenralio.act.contractdetails.orderSide", side.getCode());

		final Long orderId = orderIdFromStatusMessage();
		if (orderId != null)
			extras.putLong("zenralio.act.order.orderId", orderId);

		final Intent intent = new Intent(getContext(), ServiceLocator.getActivityRouter().getOrdersActivity());
		intent.putExtras(extras);
		// Exit-strategy prices and the OCA group id are removed so the modify screen does not
		// receive them from the original order's arguments.
		intent.removeExtra("zenralio.activity.exit.strategy.profit.taker.price");
		intent.removeExtra("zenralio.activity.exit.strategy.stop.loss.price");
		intent.removeExtra("zenralio.act.order.oca_group_id");
		return intent;
	}

	public void createOrModifyRecurringInvestment()
	{
		final FragmentActivity activity = getActivity();
		if (activity == null)
		{
			logger().err("createOrModifyRecurringInvestment. Can't open SSO action. Activity is null");
			return;
		}
		// Recurring investments are looked up by contract id, so one contract has at most one
		// editable investment here.
		final int conid = ((OrderCancelActivity) getOrCreateSubscription()).contractInfo().contract().conid();
		final RecurringInvestment investment = RecurringInvestmentManager.instance().find(conid);
		if (investment != null)
		{
			// An investment for this contract exists already: open it for editing.
			RecurringInvestmentManager.openEdit(activity, investment.id(), investment.details());
		}
		else
		{
			// The persistent recurring-investment flag is cleared before the create screen opens.
			PersistentSettings.instance.setRecurringInvestmentFlag(false);
			RecurringInvestmentManager.openCreate(activity, conid);
		}
	}

	public DialogInterface.OnDismissListener dialogDismissListener()
	{
		return null;
	}
	@Override
	public Runnable negativeCalBack()
	{
		return null;
	}

	public abstract FragmentActivity activity();

	public abstract void cancelStarted();

	public abstract boolean cancelIsAllowed();

	public abstract OrderCancelCallback cancelOrderProcessor();

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		// Result discarded; only the call itself is needed here.
		getSubscription();
		final FragmentActivity activity = activity();
		final Fragment manualCancelFragment;
		// A manual-cancel dialog already present in the fragment manager under
		// "manualCancelTimeTag" gets a new handler attached with this fragment as listener.
		if ((activity != null) && ((manualCancelFragment = activity.getSupportFragmentManager().findFragmentByTag("manualCancelTimeTag")) != null))
			new ManualCancelTimeHandler(this).attach((ManualCancelTimeDialog) manualCancelFragment);
		final Bundle args = getArguments();
		m_orderId = (args != null) ? args.getLong("zenralio.act.order.orderId", Long.MAX_VALUE) : Long.MAX_VALUE;
		logger().debug("BasePostTradeExperienceFragment.created for orderId=" + m_orderId + ": " + this);
	}
	@Override
	public void onResumeGuarded()
	{
		super.onResumeGuarded();
		// The recurring-investment manager is asked to refresh on every resume.
		RecurringInvestmentManager.instance().refresh(requireContext());
	}

	@Override
	public void onSaveInstanceGuarded(Bundle outState)
	{
		super.onSaveInstanceGuarded(outState);
		outState.putSerializable(ORDER_SUBSCRIBE_STATE, m_subscribeState);
		outState.putSerializable(ORDER_ICON_STATUS, m_orderIconStatus);
	}

	public void recreateSubscription()
	{
		// Turns off keep-alive and stores the old subscription's key before detaching it, then
		// builds a fresh subscription from the same arguments. Nothing happens when there is none.
		final OrderCancelActivity orderCancelActivity = (OrderCancelActivity) getSubscription();
		if (orderCancelActivity != null)
		{
			orderCancelActivity.setKeepAlive(false);
			SubscriptionManager.storeSubscriptionKey(orderCancelActivity);
			setSubscription(null);
			getOrCreateSubscription(getArguments());
		}
	}

	@Override
	public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException
	{
		super.onViewCreatedGuarded(view, savedInstanceState);

		m_orderStatusFailedImage = (ImageView) view.findViewById(R.id.order_status_failed_image);
		m_orderStatusLoadingImage = (ImageView) view.findViewById(R.id.order_status_loading_image);
		m_orderStatusCircleBorderImage = (ImageView) view.findViewById(R.id.order_status_circle_border_image);
		m_orderStatusSubmittedImage = (ImageView) view.findViewById(R.id.order_status_submitted_image);
		m_orderStatusFilledImage = (ImageView) view.findViewById(R.id.order_status_filled_image);
		m_orderStatusCancelledImage = (ImageView) view.findViewById(R.id.order_status_cancelled_image);

		// Saved state is restored before the icon is drawn so a recreated screen continues from
		// its last status.
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(ORDER_ICON_STATUS))
				m_orderIconStatus = (OrderIconStatus) savedInstanceState.getSerializable(ORDER_ICON_STATUS);
			if (savedInstanceState.containsKey(ORDER_SUBSCRIBE_STATE))
				m_subscribeState = (OrderStatusRequest) savedInstanceState.getSerializable(ORDER_SUBSCRIBE_STATE);
		}

		// A first display starts the loading animation. A restored status instead sets the final
		// alphas directly without animating, e.g. a restored FILLED shows only the filled image.
		if (m_orderIconStatus == OrderIconStatus.NONE)
		{
			updateOrderStatusIcon(OrderIconStatus.LOADING);
		}
		else
		{
			m_orderStatusLoadingImage.setAlpha((m_orderIconStatus == OrderIconStatus.LOADING) ? 1.0f : 0.0f);
			m_orderStatusCircleBorderImage.setAlpha((m_orderIconStatus == OrderIconStatus.SUBMITTED) ? 1.0f : 0.0f);
			m_orderStatusSubmittedImage.setAlpha((m_orderIconStatus == OrderIconStatus.SUBMITTED) ? 1.0f : 0.0f);
			m_orderStatusCancelledImage.setAlpha((m_orderIconStatus == OrderIconStatus.CANCELLED) ? 1.0f : 0.0f);
			m_orderStatusFilledImage.setAlpha((m_orderIconStatus == OrderIconStatus.FILLED) ? 1.0f : 0.0f);
		}


		m_directedExchangePanel = view.findViewById(R.id.directed_exchange_panel);
		m_directedExchangeText = (TextView) view.findViewById(R.id.directed_exchange_text);
		// Runs after the panel views are bound, since subclasses may use them.
		displayCESIfNeeded();
	}

	public abstract void displayCESIfNeeded();

	/**
	 * Subclasses return false to keep the directed-exchange panel hidden whatever the record says.
	 */
	public boolean directedExchangePanelAllowed()
	{
		return true;
	}


	// Shows the directed exchange panel for directly routed orders.
	public void updateFromRecord(Record rec)
	{
		// The panel is shown only when the record has route info and subclasses allow it; its text
		// combines route info and exchange. Otherwise it is GONE, taking no layout space.
		if (StringUtils.isNotNull(rec.getRouteInfo()) && directedExchangePanelAllowed())
		{
			m_directedExchangePanel.setVisibility(View.VISIBLE);
			m_directedExchangeText.setText(AndroidResources.getFormattedString(R.string.THIS_IS_A_DIRECT_ROUTED_ORDER, BaseUIUtil.formatDirectedExchange(rec.getRouteInfo(), rec.getExchange())));
		}
		else
		{
			m_directedExchangePanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores view alpha and image alpha on every image, leaves only the loading image visible,
	 * and returns the status to NONE so the next update animates again.
	 */
	public void resetAnimation()
	{
		m_orderStatusCircleBorderImage.setAlpha(0.0f);
		m_orderStatusLoadingImage.setAlpha(1.0f);
		m_orderStatusSubmittedImage.setAlpha(0.0f);
		m_orderStatusFilledImage.setAlpha(0.0f);
		m_orderStatusCancelledImage.setAlpha(0.0f);
		m_orderStatusLoadingImage.setImageAlpha(255);
		m_orderStatusSubmittedImage.setImageAlpha(255);
		m_orderStatusCircleBorderImage.setImageAlpha(255);
		m_orderStatusFilledImage.setImageAlpha(255);
		m_orderStatusCancelledImage.setImageAlpha(255);
		m_orderIconStatus = OrderIconStatus.NONE;
	}

	public void updateOrderStatusIcon(OrderIconStatus toStatus)
	{
		// CANCELLED and FAILED zero the images' image alpha. Moving from CANCELLED to LOADING,
		// SUBMITTED or FILLED therefore resets them first, or the new animation would be
		// invisible.
		if (m_orderIconStatus == OrderIconStatus.CANCELLED)
		{
			if (toStatus == OrderIconStatus.LOADING || toStatus == OrderIconStatus.SUBMITTED || toStatus == OrderIconStatus.FILLED)
			{
				resetAnimation();
			}
		}
		// The failed image is toggled by visibility rather than alpha and is shown only for
		// FAILED.
		BaseUIUtil.setVisible(m_orderStatusFailedImage, toStatus == OrderIconStatus.FAILED);
		switch (toStatus)
		{
			case LOADING:
				if (m_orderIconStatus != OrderIconStatus.LOADING)
				{
					tryCancelCurrentOrderIconAnimation();
					m_orderIconAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(),
							R.animator.post_trade_order_status_loading_anim);
					m_orderIconAnimator.setTarget(m_orderStatusLoadingImage);
					m_orderIconAnimator.start();
				}
				break;
			case SUBMITTED:
				if (m_orderIconStatus != OrderIconStatus.SUBMITTED)
				{
					tryCancelCurrentOrderIconAnimation();
					m_orderIconAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(),
							R.animator.post_trade_order_status_submitted_anim);
					// Child indices must match the structure of the animator resource. The first
					// child acts on the loading image; the nested set drives the border, the
					// submitted image and the loading image.
					m_orderIconAnimator.getChildAnimations().get(0).setTarget(m_orderStatusLoadingImage);
					AnimatorSet firstSet = (AnimatorSet)m_orderIconAnimator.getChildAnimations().get(1);
					firstSet.getChildAnimations().get(0).setTarget(m_orderStatusCircleBorderImage);
					firstSet.getChildAnimations().get(1).setTarget(m_orderStatusSubmittedImage);
					firstSet.getChildAnimations().get(2).setTarget(m_orderStatusLoadingImage);
					m_orderIconAnimator.start();
				}
				break;
			case FILLED:
				if (m_orderIconStatus != OrderIconStatus.FILLED)
				{
					tryCancelCurrentOrderIconAnimation();
					// Rotation is reset to zero before the filled animation runs on the loading
					// image.
					m_orderStatusLoadingImage.setRotation(0.0f);
					m_orderIconAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(),
							R.animator.post_trade_order_status_filled_anim);
					// Two nested sets: the first drives the loading image twice and the border;
					// the second drives the loading, submitted and filled images.
					AnimatorSet firstSet = (AnimatorSet)m_orderIconAnimator.getChildAnimations().get(0);
					firstSet.getChildAnimations().get(0).setTarget(m_orderStatusLoadingImage);
					firstSet.getChildAnimations().get(1).setTarget(m_orderStatusLoadingImage);
					firstSet.getChildAnimations().get(2).setTarget(m_orderStatusCircleBorderImage);
					AnimatorSet secondSet = (AnimatorSet)m_orderIconAnimator.getChildAnimations().get(1);
					secondSet.getChildAnimations().get(0).setTarget(m_orderStatusLoadingImage);
					secondSet.getChildAnimations().get(1).setTarget(m_orderStatusSubmittedImage);
					secondSet.getChildAnimations().get(2).setTarget(m_orderStatusFilledImage);
					m_orderIconAnimator.start();
				}
				break;
			case CANCELLED:
				if (m_orderIconStatus != OrderIconStatus.CANCELLED)
				{
					tryCancelCurrentOrderIconAnimation();
					// The other images are hidden through image alpha, so only the cancelled image
					// animates.
					m_orderStatusLoadingImage.setImageAlpha(0);
					m_orderStatusSubmittedImage.setImageAlpha(0);
					m_orderStatusCircleBorderImage.setImageAlpha(0);
					m_orderStatusFilledImage.setImageAlpha(0);
					m_orderIconAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(),
							R.animator.post_trade_order_status_cancelled_anim);
					m_orderIconAnimator.getChildAnimations().get(0).setTarget(m_orderStatusCancelledImage);
					m_orderIconAnimator.start();
				}
				break;
			// NONE and FAILED hide every status image through image alpha without starting an
			// animation.
			case NONE:
			case FAILED:
				m_orderStatusLoadingImage.setImageAlpha(0);
				m_orderStatusSubmittedImage.setImageAlpha(0);
				m_orderStatusCircleBorderImage.setImageAlpha(0);
				m_orderStatusFilledImage.setImageAlpha(0);
				m_orderStatusCancelledImage.setImageAlpha(0);
				break;
		}
		// Recorded after the switch so each case above can compare against the previous status.
		m_orderIconStatus = toStatus;
	}

	public Intent createViewTradesIntent()
	{
		// Fills the trades intent from the arguments. The extended symbol falls back to the plain
		// symbol, and the order id defaults to Long.MAX_VALUE.
		Bundle args = getArguments();
		return new OrdersTradesIntentBuilder(OrdersTradesPageType.TRADES)
				.setConidExchange(args.getString("zenralio.activity.conidExchange", null))
				.setSymbol(args.getString("zenralio.activity.symbol.extended", args.getString("zenralio.activity.symbol", null)))
				.setSecType(args.getString("zenralio.activity.underlying.secType", null))
				.setOrderId(args.getLong("zenralio.act.order.orderId", Long.MAX_VALUE))
				.setContractDetails((ContractSelectedParcelable)args.getParcelable("zenralio.contractdetails.data"))
				.setTransparent(true).toIntent(getContext());
	}

	public boolean showRecurringInvestment(Record record)
	{
		// True only for a non-null record that is eligible while the manager reports the feature
		// enabled.
		return record != null && record.isRecurringInvestmentEligible() && RecurringInvestmentManager.instance().isEnabled();
	}
}
