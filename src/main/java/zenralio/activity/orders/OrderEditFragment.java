/*
 * Runs the order entry and order modification screen. It creates the OrderSubscription and
 * OrderEntryDataHolder, wires the transmit, modify, cancel and preview controls, and reacts to
 * order rules, record updates and submission results. Order rules come in through
 * processOrderRules and are applied on the UI thread; checkButtons then works out which sliders
 * and buttons to show from edit mode, order status, account restrictions and whether a preview is
 * required. A transmit slide goes through submitOrder, which may show a confirmation, fractions or
 * bond prompt before m_orderTransmitTask validates the entry and asks roRwSwitchLogic() to
 * upgrade; that upgrade handler either stages an OCA secondary order or transmits. Screen state
 * such as expanded panels, side, cash quantity and chart trader visibility lives in
 * m_orderEditState, which is written on save and read back when the data holder is initialised.
 */
package zenralio.activity.orders;

import account.Account;
import account.AllocationDataHolder;
import account.ComplianceAnnotationInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import zenralio.activity.base.ActivityHelper;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.SharedBaseFragment;
import zenralio.activity.combo.webapp.WebAppComboActivity;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.PricePanelViewModel;
import zenralio.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionBottomSheet;
import zenralio.activity.contractdetails2.LegsDescriptionHelper;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.NavigationDrawer;
import zenralio.activity.performancedetails.PerformanceDetailsWebAppFragment;
import zenralio.activity.trades.TradingSettingsActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityStateMask;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.activity.orders.BaseOrderEntryDataHolder;
import zenralio.shared.activity.orders.BaseOrderActivity;
import zenralio.shared.activity.orders.BuyingPowerInfo;
import zenralio.shared.activity.orders.EntryFieldEvents;
import zenralio.shared.activity.orders.ManualCancelTimeDialog;
import zenralio.shared.activity.orders.ManualCancelTimeHandler;
import zenralio.shared.activity.orders.OneCancelsAnotherController;
import zenralio.shared.activity.orders.OrderConditionsController;
import zenralio.shared.activity.orders.OrderDataParcelable;
import zenralio.shared.activity.orders.OrderEditor;
import zenralio.shared.activity.orders.OrderEntryDataHolder;
import zenralio.shared.activity.orders.OrderPriceResolver;
import zenralio.shared.activity.orders.OrderRequestFlags;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.chart.ChartSettingsDialog;
import zenralio.shared.chart.ChartTraderLinePriceType;
import zenralio.shared.chart.ChartTraderPriceProvider;
import zenralio.shared.control.AEventSide;
import zenralio.shared.fyi.TradePushAdvBottomSheet;
import zenralio.shared.fyi.TradePushAdvShowPoint;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.persistent.PersistentFlags;
import zenralio.shared.persistent.UserPersistentStorage;
import zenralio.shared.persistent.UserSettings;
import zenralio.shared.ui.BadgeHolderBase;
import zenralio.shared.ui.BadgeViewHolder;
import zenralio.shared.ui.RecordViewBinder;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.ui.UnderlyingPricePanel;
import zenralio.shared.ui.component.LinkTextView;
import zenralio.shared.ui.component.RoundFrameLayout;
import zenralio.shared.ui.component.SafeListView;
import zenralio.shared.ui.component.TwsSlider;
import zenralio.shared.ui.table.AdjustableTextView;
import zenralio.shared.ui.tooltip.Tooltip;
import zenralio.shared.ui.tooltip.TooltipManager;
import zenralio.shared.ui.tooltip.TooltipType;
import zenralio.shared.util.BaseUIUtil;
import marketdata.ColumnIds;
import zenralio.shared.util.FaqLinkUtils;
import zenralio.shared.util.ResultCodes;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import control.AppConfig;
import control.AppLocale;
import control.EventContractData;
import control.MktDataAvailability;
import control.MktDataFlags;
import control.OrderConditionsSupport;
import control.OrderEntryTelemetryManager;
import control.OrderSide;
import control.Record;
import control.SubscriptionRouter;

import c6.ChartLauncher;
import contractclarification.ContractClarificationLogic;
import crypto.ContractClarificationOrigin;

import liveorders.LiveOrdersController;

import ic.OrderPreviewRequest;

import app.resources.AndroidResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import contract.ContractDetailsBuilder;

import navigation.NavigateAwayHost;

import app.android.ConfirmationSettings;

import messages.InvalidDataException;

import n.ChartTheme;

import orderform.OrderEntryDataSource;

import orders.AttachOrderDisplayStatus;
import orders.CostReportInfo;
import orders.DisplayRule;
import orders.OrderEntry;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;
import orders.OrderForm;

import pb.LinkCallback;

import app.contracts.select.ContractSelectedParcelable;

import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;
import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import dialogs.ClipboardUtil;
import r7.PromptDialog;

import marketdata.IntFlags;
import marketdata.MktDataField;

import gardenor.PerformanceDetailsPanel;
import gardenor.PerformanceEligibility;
import gardenor.PerformanceSubscription;

import utils.DebugFlags;
import utils.FeaturesHelper;
import utils.LegsUtils;
import utils.Logger;
import utils.PrivacyModeSnackbar;


import melneno.RestWebAppName;
import melneno.WebAppCache;

import dialogs.OrderDialogs;

import strings.StringUtils;

/**
 * Besides the base order fragment, the class serves four callers: the chart trader reads and
 * writes line prices through getCurrentPrice and setPrice, the page config menu is built by
 * configItemsList, navigation goes through NavigateAwayHost, and contract clarification results
 * arrive in onClarificationValueChanged.
 */
@SuppressWarnings({ "nls", "boxing" })
public class OrderEditFragment extends BaseOrderEditFragment<OrderSubscription, OrderEntryDataHolder> implements NavigateAwayHost, ConfigMenuItems, ChartTraderPriceProvider, ContractClarificationLogic.ClarificationListener
{
	// Saved-state key for m_ocaOrderSaved. When a recreated fragment restores it as true,
	// onCreateGuarded finishes the activity at once, so an OCA child order that was already staged
	// does not open again.
	private final static String OCA_ORDER_SAVED = "oca_order_saved";

	// Tag of the performance details web fragment in the child fragment manager.
	// inflatePerformanceDetailsIfNeeded looks it up first, so a recreated screen reuses the
	// existing fragment instead of adding a second one.
	private static final String PERF_DET_FRAG_TAG = "performance_details_frag";

	// Saved-state key for m_cashQuantityAdShown; read back in onCreateGuarded and written in
	// onSaveInstanceGuarded.
	private static final String CASH_QTY_AD_SHOWN = "cash_qty_ad_shown";
	
	// Saved-state key for m_sharesAdShown, restored and saved together with the cash quantity
	// flag.
	private static final String SHARES_AD_SHOWN = "shares_ad_shown";

	// Fragment tag of the fractional shares bottom sheet; showFractionalSharesHelpDialog looks it
	// up so that an already added sheet is not shown twice.
	private static final String FRAC_SHARES_HELP_TAG = "fracSharesHelp";

	// Fragment tag of the mid price bottom sheet, used the same way in showMidPriceHelpDialog.
	private static final String MIDPRICE_HELP_TAG = "midPriceHelp";

	// Boolean extra that the reopen-after-preset dialog puts into the restart intent.
	// applyOrderRules reads it from the arguments, marks every editor modified, then removes it
	// from both the restart intent and the arguments so it takes effect once; startPostTrade
	// strips it as well.
	private static final String APPLY_PRESETS = "apply_presets";

	// Set only when the performance details panel is inflated. onQuantityChanged pushes the signed
	// order quantity into this fragment's subscription.
	private PerformanceDetailsWebAppFragment m_performanceDetailsWebappFragment;

	// Returns null when the fragment is detached or its host is not a BaseActivity, so callers
	// such as finishActivity and syncPageConfigMenu check the result first.
	@Override
	public BaseActivity activity() {
		FragmentActivity a = getActivity();
		if (a instanceof BaseActivity) {
			return (BaseActivity) a;
		}
		return null;
	}

	// Flag kept across recreation through CASH_QTY_AD_SHOWN.
	public boolean cashQuantityAdShown() {
		return m_cashQuantityAdShown;
	}

	public void cashQuantityAdShown(boolean cashQuantityAdShown) {
		this.m_cashQuantityAdShown = cashQuantityAdShown;
	}

	// Last side-adjusted legs string that was rendered. updateFromRecordUi parses and refills the
	// legs view only when the new string differs from this one.
	private String m_lastLegsDescription;

	// Forecast close-position info panel. It stays null until its stub is inflated, and the null
	// check keeps it from being inflated twice.
	private View m_topInfoPanelView;

	private boolean m_cashQuantityAdShown;

	private boolean m_sharesAdShown;

	// Set by saveOCAOrder after the order has been staged and the activity finished; written to
	// the bundle so onCreateGuarded can finish a recreated screen.
	private boolean m_ocaOrderSaved;

	/**
	 * Initial height of the root layout, used to detect the soft keyboard
	 */
	private Integer m_initialHeight = null;

	// Lets the price panel collapse only once each time the keyboard comes up; the layout listener
	// in onCreateViewGuarded clears it when the root layout grows back.
	private boolean m_keyboardUp = false;

	// A fresh instance serves a new screen; initOrderEditState replaces it with the restored one.
	// onSaveInstanceGuarded fills it and stores it under "zenralio.act.order.edit_state".
	private OrderFlagsParcel m_orderEditState = new OrderFlagsParcel();

	private EventPricePanel m_pricePanel;
	private AppBarLayout m_pricePanelHolder;
	private View m_orderButtons;
	private View m_tabs;
	private View m_indicator;
	private View m_overlay;
	private View m_chartTraderBtn;

	private TextView m_commissionCostsText;
	private Button m_costImpactButton;
	private View m_commissionAndCostImpactContainer;
	private SpannableString m_commissionFreeSpannable;
	private SpannableString m_commissionPreviewSpannable;

	// The chart trader fields stay null when setupChartTrader finds no chart price select fragment
	// in the activity, which is why their callers check m_slidingPanel or m_slidingPanelRight
	// first.
	private TransparentSlidingPaneLayout m_slidingPanel;
	private FrameLayout m_slidingPanelRight;
	private ChartPriceSelectFragment m_chartPriceSelectFragment;
	// Null until showChartTrader has applied a value, so the first call posts a change whatever it
	// asks for; chartTraderShown() reads null as false.
	private Boolean m_chartTraderShown;
	// Value waiting for the posted runnable in showChartTrader. It is cleared after being applied,
	// and a runnable that finds it null does nothing.
	private Boolean m_requestedShowChartTrader;
	
	private PerformanceDetailsPanel m_performanceDetailsHeader;
	private OrderDescriptionPanel m_bondDetailsHeader;
	private BondDescriptionPanel m_bondDescriptionHeader;
	private ComparableBondsView m_comparableBondsHeader;
	private BadgeViewHolder m_legsHeader;
	private ViewGroup m_comboLegDetails;

	private ContractClarificationLogic m_contractClarificationLogic;

	private OrderTitleViewManager m_titleViewManager;

	private TwsSlider m_transmitSlider;
	private TwsSlider m_transmitModifySlider;
	private TwsSlider m_cancelSlider;
	private TwsSlider m_muniPreviewButton;
	private FloatingActionButton m_previewButton;
	private FloatingActionButton m_transmitResetModificationsButton;
	private FloatingActionButton m_transmitCancelOrderButton;

	private View m_creditLabel;
	private View m_debitLabel;
	private View m_lmtPriceEditorHolder;
	private View m_eventTraderButtons;
	private AdjustableTextView m_eventTraderOpen;
	private View m_recInvAds;
	private TextView m_recInvAdsText;
	private View m_oeTotalProfitLoss;

	// Theme colors resolved once in onCreateViewGuarded; the buy and sell ones tint the toolbar
	// and status bar in updateToolbarColors, and the 100 shades color the combo legs.
	private int m_buyBg;
	private int m_buyBlue100;
	private int m_buyBlueStatusTint;
	private int m_sellRed100;
	private int m_sellRedStatusTint;
	private int m_twsToolbarTint;

	// One listener serves the transmit, modify, cancel and muni preview sliders. A visible submit
	// passes confirmCancel as true and a silent submit as false, which only changes how the cancel
	// slider behaves.
	private final TwsSlider.OnSubmitListener m_sliderListener = new TwsSlider.OnSubmitListener() {

		@Override
		public void onSubmitted(View view) {
			handleSubmit(view, true);
		}

		@Override
		public void onSubmittedSilently(View view) {
			handleSubmit(view, false);
		}

		// Does nothing while disconnected or before the data holder and subscription exist. The
		// holder's read-only flag is copied into the subscription first. Transmit and modify
		// slides act only until the subscription is marked submitted; when a preview is required
		// but still collapsed, the first slide opens the preview and a second slide submits. A
		// visible cancel slide asks for confirmation with dialog 12, and a silent one marks the
		// subscription submitted and cancels directly.
		private void handleSubmit(View view, boolean confirmCancel) {
			OrderEntryDataHolder dataHolder = dataHolder();
			OrderSubscription subscription = getSubscription();
			if (AppConfig.instance().isConnected() && dataHolder != null && subscription != null) {
				subscription.setReadOnly(dataHolder.isReadOnly());
				if (!subscription.isSubmitted() && (view == m_transmitSlider || view == m_transmitModifySlider)) {
					if (dataHolder.previewRequired() && !dataHolder.isPreviewExpanded()) {
						togglePreview();
					} else {
						submitOrder();
					}
				} else if (view == m_cancelSlider) {
					if (confirmCancel) {
						showDialog(12);
					} else {
						subscription.setSubmitted(true);
						cancelOrder();
					}
				} else if (view == m_muniPreviewButton) {
					togglePreview();
				}
			}
		}
	};

	// Click handler for the floating buttons, active only while connected. Reset clears all
	// pending modifications; for an existing order with a record it also restores the order's own
	// values and collapses the preview. It then pushes the resulting quantity to the performance
	// panel. The cancel-order button asks through dialog 12, and the preview button flips the
	// preview.
	private final View.OnClickListener m_buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (AppConfig.instance().isConnected()) {
				if (view == m_transmitResetModificationsButton) {
					OrderEntryDataHolder dataHolder = dataHolder();
					dataHolder.resetModifications();
					if (isOrderEditModeWithRecord()) {
						dataHolder.restoreOrder(getSubscription().order());
						collapseOrderPreview();
					}
					onQuantityChanged(dataHolder.quantity());
				} else if (view == m_transmitCancelOrderButton) {
					showDialog(12);
				} else if (view == m_previewButton) {
					togglePreview();
				}
			}
		}
	};

	/**
	 * Validates the order and transmits it, or shows the validation error.
	 */
	private final Runnable m_orderTransmitTask = new Runnable() {

		@Override
		public void run() {
			OrderEntryDataHolder dataHolder = dataHolder();
			dataHolder.commitEdits();
			String error = dataHolder.validationError();
			if (StringUtils.isNotEmpty(error)) {
				getSubscription().setMessageState(error);
				resetSliders();
			} else {
				roRwSwitchLogic().upgradeToRw(null);
			}
		}
	};

	// Registered on the attached orders adapter in initOrdersList; each change in that list makes
	// the data holder recompute its child orders.
	private final DataSetObserver m_childOrdersObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			OrderEntryDataHolder dataHolder = dataHolder();
			if (dataHolder != null) {
				dataHolder.updateChildOrders();
			}
		}
	};

	// Ties the chart trader pane to the rest of the screen. While the pane is open the navigation
	// drawer at the start edge is locked closed, and closing the pane unlocks it. Opening also
	// moves focus to the pane and resizes the chart, and sliding drives the fade and padding
	// through applyAlpha and updateStartEndPadding.
	private final SlidingPaneLayout.PanelSlideListener m_chartTraderSlideListener = new SlidingPaneLayout.PanelSlideListener() {

		private void setDrawerLockMode(int lockMode) {
			BaseActivity activity = activity();
			if (activity != null) {
				NavigationDrawer drawer = activity.navigationDrawer();
				if (drawer != null) {
					DrawerLayout layout = drawer.drawerLayout();
					if (layout != null) {
						layout.setDrawerLockMode(lockMode, Gravity.START);
					}
				}
			}
		}

		@Override
		public void onPanelClosed(View view) {
			setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		@Override
		public void onPanelOpened(View view) {
			setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			m_slidingPanel.requestFocus();
			updateChartSize();
		}

		@Override
		public void onPanelSlide(View view, float slideOffset) {
			applyAlpha(slideOffset);
			updateStartEndPadding(slideOffset);
		}
	};

	// The close-position and close-side flags go in with false as the fallback, and the order
	// origin comes from buildOrderOrigin. A predefined size of 0 means none and is not passed on.
	// In edit mode the order id is set so the subscription tracks the existing order, and a chosen
	// event side overrides the subscription's order side.
	@Override
	public OrderSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
		OrderSubscription subscription = new OrderSubscription(subscriptionKey,
		                                                       this,
		                                                       m_record,
		                                                       m_side,
		                                                       Logger.toBoolean(m_closePosition, false),
		                                                       Logger.toBoolean(m_closeSide, false),
		                                                       m_comboConidex,
		                                                       m_initialOrderType,
		                                                       m_initialDominantPrice,
		                                                       buildOrderOrigin(),
		                                                       isOCASecondaryOrder());
		double predefinedSize = m_predefinedSize;
		if (predefinedSize != 0) {
			subscription.setPredefinedSize(predefinedSize);
		}
		if(isEditMode()) {
			subscription.setOrderId(orderId(),false);
		}
		EventContractData.Side eventSide = eventSide();
		if (eventSide != null) {
			subscription.setOrderSide(eventSide);
		}
		
		return subscription;
	}

	// Runs after the base class has set the holder and copies the saved flags (trailing stop,
	// overnight, fractional, cash quantity, advanced mode, conditions expanded) from
	// m_orderEditState into it. Only the side chars 'B' and 'S' set the side and restyle the
	// toolbar, sliders and preview button; any other value leaves them as the base class set them.
	// The editor callbacks only report telemetry: limit price input through touchedBy, quantity
	// input through logSizeTouch.
	@Override
	public void setAndInitDataHolder(OrderEntryDataHolder dataHolder) {
		super.setAndInitDataHolder(dataHolder);
		dataHolder.setTrailingStop(m_orderEditState.isTrailingStop());
		dataHolder.setOvernight(m_orderEditState.isOvernight());
		dataHolder.setFractional(m_orderEditState.isFractional());
		dataHolder.setCashQuantity(m_orderEditState.isCashQuantity());
		dataHolder.setAdvancedMode(m_orderEditState.isAdvancedMode());
		
		OrderConditionsController cc = dataHolder.conditionsController();
		if (cc != null) {
			cc.setExpanded(m_orderEditState.isConditionsExpanded());
		}
		logger().log(".setAndInitDataHolder Order edit (for " + m_contract.getContractInfo().toString() + "). Side: " + this.m_side, true);
		if (this.m_side == 'B' || this.m_side == 'S') {
			updateToolbarColors();
			dataHolder.setSide(this.m_side);
			dataHolder.updateTransmitSlider(m_transmitSlider);
			dataHolder.updateModifySlider(m_transmitModifySlider);
			dataHolder.updatePreviewButton(m_previewButton);
		}

		dataHolder.limitPriceEditor().setCallbacks(new EntryFieldEvents.Callbacks() {

			@Override
			public void onKeyboardTouched() {
				getSubscription().touchedBy(OrderEntryTelemetryManager.TouchedBy.Keyboard);
			}

			@Override
			public void onDropdownTouched() {
				getSubscription().touchedBy(OrderEntryTelemetryManager.TouchedBy.Dropdown);
			}

			@Override
			public void onSpinnerTouched() {
				getSubscription().touchedBy(OrderEntryTelemetryManager.TouchedBy.Spinner);
			}

		});

		dataHolder.quantityEditor().setCallbacks(new EntryFieldEvents.Callbacks() {

			@Override
			public void onKeyboardTouched() {
				getSubscription().logSizeTouch(OrderEntryTelemetryManager.TouchedBy.Keyboard);
			}

			@Override
			public void onDropdownTouched() {
				getSubscription().logSizeTouch(OrderEntryTelemetryManager.TouchedBy.Dropdown);
			}

			@Override
			public void onSpinnerTouched() {
				getSubscription().logSizeTouch(OrderEntryTelemetryManager.TouchedBy.Spinner);
			}

		});
	}

	// Opens full search with no preset query.
	public void invokeFullSearch() {
		invokeFullSearch(null);
	}

	/**
	 * Specialization of {@link #invokeFullSearch()} with optional initial query
	 * string
	 *
	 * @param query optional query
	 */
	public void invokeFullSearch(String query) {
		m_fullSearch.setSearchQuery(query);
		navigateAway(m_fullSearch);
	}

	public boolean sharesAdShown() {
		return m_sharesAdShown;
	}

	public void sharesAdShown(boolean sharesAdShown) {
		this.m_sharesAdShown = sharesAdShown;
	}

	// Opens the post-trade screen for the current order id without an OCA group.
	public void startPostTrade() {
		startPostTrade(orderId(), null);
	}

	/**
	 * Starts {@linkplain PostTradeExperienceActivity Post Trade Experience}
	 *
	 * @param orderId
	 * @param ocaGroupId
	 */
	public void startPostTrade(Long orderId, String ocaGroupId)
	{
		Activity activity = getActivityIfSafe();
		if (activity == null) {
			return;
		}

		activity.setResult(Activity.RESULT_OK);
		activity.finish();

		Record r = getRecordOrSnapshot();
		ContractSelectedParcelable ppData = m_contract;
		EventContractData.Side newSide = eventSide();
		if (isEventContract() && !StringUtils.equalsObjects(newSide, r.getEventSide())) {
			// the event side selected here overrides the side of the displayed record
			Record r_side = resolveRecord();
			if (r_side == null) {
				logger().err(String.format("startPostTrade failed::\"%s(%s)\" for side=\"%s\" opposite contract wasn't found.",
				                           r.getConidExch(),
				                           r.getEventSide(),
				                           newSide));
				return;
			}
			ppData = ContractSelectedParcelable.fromRecord(r_side);
			logger().log(String.format("startPostTrade:: \"%s(%s)\" replaced by opposite \"%s\" since current event side=\"%s\"",
			                           r.getConidExch(),
			                           r.getEventSide(),
			                           r_side.getConidExch(),
			                           newSide),
			             true);
			r = r_side;
		}
		ContractDetails cds = r.getContractDetails();
		String underlying = StringUtils.notNull(cds != null ? cds.getUnderlying() : null);
		SecurityType secType = SecurityType.fromCode(r.getSecType());
		ConidEx conidEx = r.conidEx();

		String companyName = r.companyName();
		String lEx = r.listingExchange();
		String prEx = r.getPrimaryExchange();

		CharSequence displayText = BaseUIUtil.getRecordDisplayText(activity, r);

		// The arguments start from the combo web app start args for this contract. The current
		// fragment arguments are merged in afterwards, so same-named keys from them replace the
		// four symbol and exchange values put above; the order id is written after the merge and
		// so takes precedence.
		Bundle bundle = new Bundle();
		OptionsUtils.ComboWebAppStartupMode mode = OptionsUtils.ComboWebAppStartupMode.REGULAR;
		Objects.requireNonNull(underlying);
		Bundle fragmentArgs = WebAppComboActivity.prepareStartArgs(
			bundle,
			OptionsUtils.OptionsParamsBuilder.build(mode, conidEx, underlying, secType, null, true));

		String symbol = BaseUIUtil.buildOrderDescription(r.getConidExch(),
		                                                 secType,
		                                                 underlying,
		                                                 companyName,
		                                                 lEx,
		                                                 prEx,
		                                                 r.isEventTrader());
		fragmentArgs.putString("zenralio.activity.conidExchange", conidEx.asString());
		fragmentArgs.putString("zenralio.activity.symbol.extended", symbol);
		fragmentArgs.putString("zenralio.activity.symbol", symbol);
		fragmentArgs.putString("zenralio.activity.exchange", displayText.toString());

		fragmentArgs.putAll(getArguments());
		fragmentArgs.putLong("zenralio.act.order.orderId", orderId);

		// sanitize the fragment args of current order state
		fragmentArgs.remove("zenralio.activity.order.data.duplicate");
		fragmentArgs.remove("zenralio.intent.counter");
		fragmentArgs.remove("zenralio.intent.counter.delegate");
		fragmentArgs.remove("zenralio.act.contractdetails.orderSize");
		fragmentArgs.remove("zenralio.act.contractdetails.orderClose");
		fragmentArgs.remove("zenralio.pportfolio.partition.id");
		fragmentArgs.remove("zenralio.act.order.initial_dominant_price");
		fragmentArgs.remove("zenralio.activity.exit.strategy.profit.taker.price");
		fragmentArgs.remove("zenralio.activity.exit.strategy.stop.loss.price");
		fragmentArgs.remove("zenralio.act.order.orderData");

		removePresetsFlag(fragmentArgs);

		// Put in even when null, so any OCA group id from the merged arguments is replaced.
		fragmentArgs.putString("zenralio.act.order.oca_group_id", ocaGroupId);

		Account account = dataHolder().account();
		if (account != null) {
			fragmentArgs.putString("zenralio.act.order.account", account.code());
		}

		Intent intent = PostTradeExperienceActivity.createIntent(getContext(), fragmentArgs);

		addContractDetailsExtras(intent, ppData);

		startActivity(intent);
	}

	// Does nothing before the root view exists; after that, the overload below handles it.
	@Override
	public void inflateEstimateTotalProfitLossIfNeeded() {
		ViewGroup rootView = rootView();
		if (rootView != null) {
			inflateEstimateTotalProfitLossIfNeeded(rootView);
		}
	}

	// Only forecast contracts get these panels. Each ViewStub leaves the view tree once inflated,
	// so a second lookup finds no stub, and the field checks also keep each panel from being
	// inflated twice. The top info panel appears only when both the close-position flag and the
	// record's crypto category flag are set; its link opens the FAQ entry for closing a forecast
	// position.
	private void inflateEstimateTotalProfitLossIfNeeded(View rootView) {
		Record record = record();
		if (OrderUtils.isForecastContract(record)) {
			if (m_oeTotalProfitLoss == null) {
				ViewStub stub = (ViewStub) rootView.findViewById(R.id.oe_total_est_profit_loss_stub);
				if (stub != null) {
					stub.setLayoutResource(R.layout.order_entry_est_total_profit_loss);
					m_oeTotalProfitLoss = stub.inflate();
				}
			}
			if (m_topInfoPanelView == null && Logger.toBoolean(m_closePosition, false) && Logger.toBoolean(record.getCryptoCategory(), false)) {
				ViewStub stub = (ViewStub) rootView.findViewById(R.id.oe_top_panel_info_stub);
				if (stub != null) {
					stub.setLayoutResource(R.layout.order_entry_top_info_panel);
					m_topInfoPanelView = stub.inflate();
					LinkTextView tv = (LinkTextView) m_topInfoPanelView.findViewById(R.id.forecast_explanation_text);
					if (tv != null) {
						tv.setText(BaseUIUtil.htmlToSpanned(AndroidResources.getString(R.string.FORECAST_SUBMITTING_CLOSE_ORDER_EXPLANATION)), TextView.BufferType.SPANNABLE);
						tv.linkClickCallback(()-> FaqLinkUtils.openFaqWithTagId("Forecast_Trader_Close_position", R.string.FORECAST_CLOSE_POSITION), true);
					}
				}
			}
		}
	}

	// Hands the contract and the subscription key level to the started activity as contract
	// details extras.
	private void addContractDetailsExtras(Intent intent, ContractSelectedParcelable ppData) {
		intent.putExtra("zenralio.contractdetails.data", ppData);
		intent.putExtra("zenralio.contractdetails.index", createSubscriptionKey().getLevel());
	}

	// Shows the cost impact button only when the current rule allows a cost report; this method
	// never hides it again. Tapping it asks for an order preview that includes the cost report.
	private void addCostImpactButtonIfNeeded(OrderRulesResponse orderRulesResponse) {
		CostReportInfo curRule = orderRulesResponse.getCurrentRule();
		if ((curRule != null) && curRule.allowsCostReport()) {
			m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
			m_costImpactButton.setVisibility(View.VISIBLE);
			m_costImpactButton.setOnClickListener(v-> requestOrderPreviewWithIbkrEuCostReport());
		}
	}

	// No effect until the chart trader is shown. The indicator and overlay follow the value and
	// the tabs take its complement. The pane background mixes ChartTheme.BACKGROUND with grey
	// 0xFF888888 at ratio (1 - alpha) * 0.5: alpha 1 gives the plain background, and alpha 0 gives
	// an even half-and-half mix.
	private void applyAlpha(float alpha) {
		if (chartTraderShown()) {
			m_indicator.setAlpha(alpha);
			m_overlay.setAlpha(alpha);
			float inverse = 1.0f - alpha;
			m_tabs.setAlpha(inverse);
			if (m_chartPriceSelectFragment != null) {
				m_chartPriceSelectFragment.applyAlpha(alpha);
			}
			int color = ColorUtils.blendARGB(ChartTheme.BACKGROUND, 0xFF888888, inverse * 0.5f);
			m_slidingPanel.setBackgroundColor(color);
		}
	}

	// Double.MAX_VALUE marks a missing "zenralio.act.order.dominant_price" argument. A present
	// value is applied only to an existing order that is not done or cancelled, and the key is
	// then removed, so the second call (setArguments and applyOrderRules both call this) does not
	// apply it again. In any other case a toast is shown. Before the holder exists (as in
	// setArguments) it returns early, and applyOrderRules tries again later.
	private void applyDominantPriceIfNeeded() {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return;
		}

		double dominantPrice = Double.MAX_VALUE;

		Bundle args = getArguments();
		if (args != null) {
			dominantPrice = args.getDouble("zenralio.act.order.dominant_price", Double.MAX_VALUE);
		}

		if (dominantPrice != Double.MAX_VALUE) {
			if (!dataHolder.isNewOrder() && !OrderStatus.doneOrCancelled(getSubscription().order().status())) {
				dataHolder.setDominantPrice(dominantPrice);
				args.remove("zenralio.act.order.dominant_price");
			} else {
				Toast.makeText(activity(), R.string.ORDER_HAS_ALREADY_BEEN_DONE, Toast.LENGTH_LONG).show();
			}
		}
	}

	// Applies the initial dominant price only to a new order and clears it afterwards so it is
	// used once; for an order already transmitted it only logs an error and keeps the value.
	private void applyInitialDominantPriceIfNeeded() {
		Double dominantPrice = m_initialDominantPrice;
		if (!Logger.isInvalid(dominantPrice)) {
			if (dataHolder().isNewOrder()) {
				dataHolder().setDominantPrice(dominantPrice);
				m_initialDominantPrice = null;
			} else {
				logger().err(".applyInitialDominantPriceIfNeeded Can't set initial dominant price to transmitted order");
			}
		}
	}

	// Returns null when there is no intent data, even while the chart is refreshing. Otherwise
	// "ChartTrOE" takes precedence over the intent's origin whenever the chart price select
	// subscription is refreshing.
	private String buildOrderOrigin() {
		if (m_intentData == null) {
			return null;
		}
		String orderOrigin = m_intentData.getStringExtra(
		    "zenralio.act.contractdetails.orderOrigin");

		if (m_chartPriceSelectFragment != null &&
		    m_chartPriceSelectFragment.getSubscription().getRefreshing()) {
			return "ChartTrOE";
		}
		return orderOrigin;
	}

	// Skips the request when no account is selected. The time argument is null from dialog 134
	// when no manual cancel time is needed; otherwise it is the manual dialog's chosen value. The
	// response goes to the subscription's order editor.
	private void cancelAllInt(Long lastUpdateTSec) {
		Account acc = dataHolder().account();

		if (acc != null) {
			AppConfig.instance().sendRequest(OrderPreview.cancelAll(acc.id(), -1L, null, lastUpdateTSec), getSubscription().getOrderEditor());
		}
	}

	private boolean chartTraderShown() {
		return Logger.toBoolean(m_chartTraderShown, false);
	}

	// The label check runs only for bag orders whose type takes a limit price (isNoLimitPrice
	// false). A market-priced type uses the price resolved from the price source, and other types
	// use the limit price. A non-Double price such as null leaves the tip at NONE, which hides
	// both labels. The limit price editor is shown when the type takes a limit price or the price
	// is forced, and the price is not hidden.
	private void checkLimitPriceCreditDebitLabel() {
		BaseUIUtil.DebitCreditTip debitCreditTip = BaseUIUtil.DebitCreditTip.NONE;
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder != null) {
			boolean limitOrderType = dataHolder.isNoLimitPrice();
			if (isBag() && !limitOrderType) {
				Object o;
				if (dataHolder.orderType() == OrderTypeToken.MARKET_PRICED_TYPE) {
					o = OrderPriceResolver.resolvePrice(record(), dataHolder.priceSource());
				} else {
					o = dataHolder.limitPrice();
				}
				if (o instanceof Double) {
					debitCreditTip = BaseUIUtil.getDebitCreditTip(dataHolder.side(), (Double) o);
				}
			}
			boolean showLmtPrice = (!limitOrderType || dataHolder.isLimitPriceForced()) && !dataHolder.isLimitPriceHidden();

			BaseUIUtil.setVisibleOrGone(m_lmtPriceEditorHolder, showLmtPrice);
		}
		BaseUIUtil.setVisibleOrGone(m_creditLabel, debitCreditTip == BaseUIUtil.DebitCreditTip.CREDIT);
		BaseUIUtil.setVisibleOrGone(m_debitLabel, debitCreditTip == BaseUIUtil.DebitCreditTip.DEBIT);
	}

	// Used once an order exists: the transmit slider goes away, the modify slider is bound to the
	// order, and the cancel slider appears unless cancelling is restricted. When the order already
	// has a status, checkOrderIsDone may hide more controls through onOrderDone.
	private void checkTransmitCancelSlider() {
		logger().log(".checkTransmitCancelSlider hiding transmitSlider. orderId=" + orderId(), true);
		m_transmitSlider.setVisibility(View.GONE);
		dataHolder().bindModifySlider(m_transmitModifySlider);
		if (!dataHolder().isCancelRestricted()) {
			m_cancelSlider.setVisibility(View.VISIBLE);
		}
		if (getSubscription().order().hasStatus()) {
			checkOrderIsDone();
		}
	}

	// The message is the display rule's HTML prompt text; without a rule the dialog has only the
	// two buttons. Yes runs the transmit task and No resets the sliders. Because the dialog is not
	// cancelable, back or an outside tap cannot close it without a choice.
	private AlertDialog createMuniCompliancePromptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

		DisplayRule displayRule = null;

		if (getSubscription().getOrderRules() != null) {
			displayRule = getSubscription().getOrderRules().getDisplayRule();
		}

		if (displayRule != null) {
			builder.setMessage(Html.fromHtml(displayRule.promptText()));
		}

		builder.setPositiveButton(R.string.YES, (dialog, which) -> this.m_orderTransmitTask.run());

		builder.setNegativeButton(R.string.NO, (dialog, which) -> {
			dialog.dismiss();
			resetSliders();
		});
		builder.setCancelable(false);
		return builder.create();
	}

	// Dialog 125. The message embeds a query built from the conid exchange, an OPIM flag and the
	// trading settings request code. "Don't show" suppresses id 125 and also marks the holder's
	// preset state suppressed. The neutral button is recolored in the show listener because an
	// AlertDialog has no buttons until it is shown.
	private PromptDialog createPresetAppliedDialog() {
		final PromptDialog d = new PromptDialog(activity(), 125, false, false);
		Spanned dialogMessage = BaseUIUtil.htmlToSpanned(AndroidResources.getFormattedString(R.string.PRESETS_APPLIED_DIALOG_MESSAGE_2, "CEX=" + record().getConidExch() + "&OPIM=true&reqId=" + getTradingSettingsRequestCode()));
		d.messageView().setText(dialogMessage);
		d.positiveButton(AndroidResources.getString(R.string.PRESETS_APPLIED_DIALOG_DONT_SHOW), () -> {
			ClipboardUtil.setSuppressed(125);
			OrderEntryDataHolder.PresetState presetState = null;
			if (dataHolder() != null) {
				presetState = dataHolder().presetState();
			}
			if(presetState!=null)
				presetState.setSuppressed(true);
		});

		d.neutralButton(AndroidResources.getString(R.string.PRESETS_APPLIED_DIALOG_KEEP_SENDING), null);

		d.setOnShowListener(dialog -> {
			Button b = d.getButton(DialogInterface.BUTTON_NEUTRAL);
			b.setTextColor(BaseUIUtil.getCachedColor(b.getContext(), R.attr.primary_text));
		});

		return d;
	}

	// Dialog 139. Apply restarts the activity with APPLY_PRESETS set in the restart intent, which
	// applyOrderRules acts on after the restart; keep-changes just closes. The restart is skipped
	// with a log line once the fragment is detached.
	private AlertDialog createReopenAfterPresetChangeDialog() {
		PromptDialog d = new PromptDialog(getActivity(), 139, true, false);
		d.message(R.string.RESTART_AFTER_PRESET_CHANGE);
		d.positiveButton(AndroidResources.getString(R.string.APPLY_PRESETS), () -> {
			BaseActivity activity = (BaseActivity) getActivityIfSafe();
			if (activity != null) {
				restartIntent().putExtra(APPLY_PRESETS, true);
				restartActivityWithRestartIntent();
			} else {
				logger().log(".createReopenAfterPresetChangeDialog failed: fragment destroyed");
			}
		});
		d.neutralButton(AndroidResources.getString(R.string.KEEP_CHANGES), null);
		return d;
	}

	// Clears the fade state before showChartTrader switches visibility, so the pane starts from
	// zero alpha and a plain background.
	private void deleteAlpha() {
		m_indicator.setAlpha(0.0f);
		m_overlay.setAlpha(0.0f);
		m_tabs.setAlpha(0.0f);

		if (m_chartPriceSelectFragment != null) {
			m_chartPriceSelectFragment.deleteAlpha();
		}

		m_slidingPanel.setBackgroundColor(ChartTheme.BACKGROUND);
	}

	private void finishActivity() {
		BaseActivity activity = activity();
		if (activity != null) {
			activity.finish();
		}
	}

	// Bonds only. The container id check makes this run once per view, and it is called again from
	// updateFromRecordUi while the header is still null, for the case where the bond security type
	// is only known once a record arrives.
	private void inflateBondDetailsIfNeeded(View rootView) {
		if (SecurityType.isBond(record().secType()) && rootView.findViewById(R.id.bond_details_container) == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.bond_details_stub);
			if (stub != null) {
				String title = AndroidResources.getString(R.string.BOND_DETAILS);
				stub.setLayoutResource(R.layout.bond_details);
				View holder = stub.inflate();
				m_bondDetailsHeader = new OrderDescriptionPanel(activity(),
				    holder,
				    R.id.bond_data_column1,
				    R.id.bond_details_container,
				    title,
				    m_orderEditState.isBondDetailsExpanded());
				m_bondDetailsHeader.updateRecord(m_record);
			}
		}
	}

	// Same once-per-view stub pattern as the bond details panel, with its expanded state restored
	// from m_orderEditState.
	private void inflateComparableBondsIfNeeded(View rootView) {
		if (SecurityType.isBond(record().secType()) && rootView.findViewById(R.id.comparable_bonds_container) == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.comparable_bonds_stub);
			if (stub != null) {
				String title = AndroidResources.getString(R.string.COMPARABLE_BONDS);
				stub.setLayoutResource(R.layout.comparable_bonds);
				View holder = stub.inflate();
				m_comparableBondsHeader = new ComparableBondsView(activity(),
				    holder,
				    R.id.comparable_bonds_holder,
				    R.id.comparable_bonds_container,
				    title,
				    m_orderEditState.isComparableBondsExpanded());
			}
		}
	}

	// Returns early unless ActivityHelper.isStateSafe approves the child fragment manager, since
	// the code ends in a fragment transaction commit. The panel appears only when the record's
	// market data availability is non-empty and eligible. After recreation the tagged web fragment
	// is reused; otherwise a new one for the record's conid exchange is added into the panel's
	// container.
	private void inflatePerformanceDetailsIfNeeded(View rootView) {
		FragmentManager childFragmentManager = getChildFragmentManager();
		if (!ActivityHelper.isStateSafe(childFragmentManager)) {
			return;
		}

		BaseActivity activity = activity();
		Record record = m_record;

		String mktDataAvailability = record != null ? record.getMktDataAvailability() : null;

		if ((activity != null) && StringUtils.isNotEmpty(mktDataAvailability) && PerformanceEligibility.isEligible(mktDataAvailability)
		    && rootView.findViewById(R.id.performance_details_container) == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.performance_details);
			if (stub != null) {
				String title = AndroidResources.getString(R.string.PERFORMANCE_DETAILS);
				stub.setLayoutResource(R.layout.performance_details);
				View holder = stub.inflate();
				this.m_performanceDetailsHeader = new PerformanceDetailsPanel(holder,
				    R.id.web_driven_layout_container,
				    R.id.tws_web_view,
				    title,
				    this.m_orderEditState.isPerformanceDetailsExpanded());
				this.m_performanceDetailsWebappFragment = (PerformanceDetailsWebAppFragment) childFragmentManager.findFragmentByTag(PERF_DET_FRAG_TAG);
				if (this.m_performanceDetailsWebappFragment == null) {
					this.m_performanceDetailsWebappFragment = PerformanceDetailsWebAppFragment.create(record.getConidExch(), null);

					childFragmentManager.beginTransaction().add(R.id.web_driven_layout_container, this.m_performanceDetailsWebappFragment, PERF_DET_FRAG_TAG).commit();
				}
			}
		}
	}

	// The dialog's chosen value is read when the runnable runs, not when it is built.
	private Runnable manualCancelAllTimeRunnable(ManualCancelTimeDialog dialog) {
		return () -> cancelAllInt(dialog.getValuesInMilliSeconds());
	}

	// Requests post-trade web app links only when WebAppCache has none for that name; the callback
	// only logs.
	private void postTradeLinksRequest() {
		RestWebAppName name = RestWebAppName.POST_TRADE;
		if (WebAppCache.links(name) == null) {
			control.ControlManager.instance().requestWebAppLinks(name, new LinkCallback() {

				@Override
				public void onFailed(String reason) {
					logger().err(".postTradeLinksRequest links receive failed. Reason: " + reason);
				}

				@Override
				public void onLinksReceived(Map links) {
					if (Logger.isDebugEnabled()) {
						logger().log(".postTradeLinksRequest links for post trade webapp received");
					}
				}
			});
		}
	}

	// Logs and shows the error, then refreshes the transmit slider so it can be used again.
	private void processOcaOrderSaveError(InvalidDataException e) {
		logger().err(e.getMessage(), e);
		getOrCreateSubscription().showMessage(e.getMessage());
		dataHolder().updateTransmitSlider(m_transmitSlider);
	}

	private static void removePresetsFlag(Bundle bundle) {
		if (bundle != null) {
			bundle.remove(APPLY_PRESETS);
		}
	}

	// Side change is blocked for a missing record, funds, indexes, edit mode, closing a position
	// with an event side, and event contracts lacking either side's record. For example, an event
	// contract whose secondSideRecord() is null returns true, and the title's side toggle is
	// disabled.
	private boolean restrictSideChange(Record record, EventContractData.Side side) {
		if (record == null) {
			return true;
		}
		SecurityType secType = SecurityType.fromCode(record.getSecType());
		return SecurityType.isFund(secType)
		    || SecurityType.isIndex(secType)
		    || isEditMode()
		    || (side != null && Logger.toBoolean(m_closePosition, false))
		    || (isEventContract() && (record.firstSideRecord() == null || record.secondSideRecord() == null));
	}

	// Used by the overnight dialog's No button. A rollback TIF puts the previous TIF back; without
	// one, the overnight switch returns to the value it had before the dialog opened.
	private void revertOvernightTradingSwitchPosition(boolean enabled, OrderForm tif) {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder != null) {
			if (tif != null) {
				dataHolder.setTif(tif);
			} else {
				dataHolder.setOvernightTrading(enabled);
			}
		}
	}

	// Cancelling the manual time dialog clears the submitted flag and resets the sliders, so a
	// slide can be made again.
	private void setCancelTimeDialogListener(ManualCancelTimeDialog dialog, Runnable runnable) {
		dialog.setOnAlertDialogFragmentListener(ManualCancelTimeDialog.createOnAlertDialogFragmentListener(runnable,
		    () -> {
			    getSubscription().setSubmitted(false);
			    resetSliders();
		    },
		    dialogDismissListener()));
	}

	// The chart price select fragment belongs to the activity layout, not this fragment. If it is
	// missing, the method returns and every chart trader view field stays null. Otherwise the
	// fragment uses this class as its price provider and shares the order subscription's chart
	// subscription, the pane and its views are looked up, and the chart button opens the pane and
	// hides the keyboard.
	private void setupChartTrader() {
		FragmentActivity activity = getActivity();
		ChartPriceSelectFragment fragment = activity != null
		    ? (ChartPriceSelectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.chart_price_select_fragment)
		    : null;
		m_chartPriceSelectFragment = fragment;
		if (fragment == null) {
			return;
		}
		fragment.priceSelectProvider(this);
		syncChartPriceSelectSubscription(m_chartPriceSelectFragment);
		View root = activity.findViewById(R.id.right_sliding_content_root);
		m_slidingPanel = (TransparentSlidingPaneLayout) root.findViewById(R.id.sliding_panel);
		m_slidingPanel.setSliderFadeColor(AndroidResources.getColor(R.color.price_selector_panel_fade_color));
		View container = activity.findViewById(R.id.chart_trader_container);
		m_slidingPanelRight = (FrameLayout) root.findViewById(R.id.sliding_right);
		m_indicator = container.findViewById(R.id.chart_trader_indicator);
		m_overlay = container.findViewById(R.id.overlay);
		RoundFrameLayout content = (RoundFrameLayout) container.findViewById(R.id.chart_trader_content);
		float radius = AndroidResources.getDimensionPixelSize(R.dimen.chart_trader_corner_radius);
		content.setCornerRadii(radius, 0.0f, 0.0f, radius);
		m_tabs = container.findViewById(R.id.chart_toolbar_tab);
		m_chartTraderBtn = root.findViewById(R.id.chart_trader_btn);
		m_chartTraderBtn.setOnClickListener(v -> {
			m_slidingPanel.openPane();
			BaseUIUtil.hideKeyboard(v);
		});
		m_slidingPanel.setPanelSlideListener(m_chartTraderSlideListener);
	}

	// Its tag "manualCancelAllTimeTag" is the one onCreateViewGuarded looks up to reattach the
	// listener after recreation.
	private void showManualCancelAllTimeDialog() {
		ManualCancelTimeDialog dialog = new ManualCancelTimeDialog();
		setCancelTimeDialogListener(dialog, manualCancelAllTimeRunnable(dialog));
		dialog.setInitialArguments();
		dialog.show(activity().getSupportFragmentManager(), "manualCancelAllTimeTag");
	}

	/**
	 * Transmits the order to the server, applying order confirmation prompts as
	 * needed.
	 *
	 * @see #m_orderTransmitTask
	 */
	private void submitOrder() {
		OrderEntryDataHolder dataHolder = dataHolder();
		BaseOrderActivity subscription = getSubscription();

		if (dataHolder == null || subscription == null) {
			return;
		}

		Account acct = dataHolder.account();

		if (acct != null && acct.isRestricted()) {
			showDialog(91);
			return;
		}

		boolean showConfirmation = ConfirmationSettings.instance().showConfirmation();

		boolean showFractionsAlert = !Logger.toBoolean(m_closePosition, false) && acct != null && acct.isMarginAdviserEligible() && dataHolder.isFractionalEligible() && (dataHolder.isFractionalQuantity() || (dataHolder.isCashQuantity() && dataHolder.isNewOrder()));
		if (showConfirmation) {
			showDialog(94);
		} else if (showFractionsAlert) {
			showDialog(164);
		} else {
			DisplayRule displayRule = null;
			if (subscription.getOrderRules() != null) {
				displayRule = subscription.getOrderRules().getDisplayRule();
			}
			if (SecurityType.isBond(record().secType()) && displayRule != null && StringUtils.isNotEmpty(displayRule.promptText())) {
				showDialog(138);
			} else {
				m_orderTransmitTask.run();
			}
		}
	}

	// The event side comes from initEventSide. The price panel is updated only when its side
	// differs, and only then is the toolbar recolored. Non-event orders show the plain side char.
	// Whether the title allows a side toggle is decided afresh on each call by restrictSideChange.
	private void syncSideInPricePanelAndTitleView() {
		Record record = record();
		EventContractData.Side side = initEventSide(record);
		if (side != null) {
			EventPricePanel pricePanel = m_pricePanel;
			if (pricePanel != null && !StringUtils.equalsObjects(side, pricePanel.getSide())) {
				m_pricePanel.updateSide(side, record, Logger.toBoolean(m_closePosition, false));
				updateToolbarColors();
			}
			m_titleViewManager.setEventSide(side, Logger.toBoolean(m_closePosition, false));
		} else {
			m_titleViewManager.setSide(m_side);
		}
		if (restrictSideChange(record, side)) {
			m_titleViewManager.disableSideChange();
		} else {
			m_titleViewManager.enableSideChange();
		}
	}

	// Clears the saving flag set in onSaveInstanceGuarded, flips the preview, and lets
	// checkButtons recompute the controls for the new preview state.
	private void togglePreview() {
		OrderEntryDataHolder dataHolder = dataHolder();
		dataHolder.setSaving(false);
		dataHolder.setPreviewExpanded(!dataHolder.isPreviewExpanded());
		dataHolder.updatePreviewButton(m_previewButton);
		checkButtons();
	}

	private void updateChartSize() {
		if (m_chartPriceSelectFragment != null) {
			m_chartPriceSelectFragment.updateChartSize();
		}
	}

	// The text shows only while the preview button is visible. Commission-free contracts get the
	// "free" text, and otherwise the preview-to-estimate text appears when commission preview is
	// allowed. The else branch hides only the text; the container keeps whatever visibility it
	// had.
	private void updateCommissionIndicator(Record record) {
		ContractDetails details = record.getContractDetails();
		boolean commissionFree = details != null && details.isCommissionFree();
		boolean previewVisible = m_previewButton.getVisibility() == View.VISIBLE;
		if (previewVisible && commissionFree) {
			m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
			m_commissionCostsText.setText(m_commissionFreeSpannable);
			m_commissionCostsText.setVisibility(View.VISIBLE);
		} else if (previewVisible && AppConfig.instance().allowedFeatures().commissionPreview()) {
			m_commissionAndCostImpactContainer.setVisibility(View.VISIBLE);
			m_commissionCostsText.setText(m_commissionPreviewSpannable);
			m_commissionCostsText.setVisibility(View.VISIBLE);
		} else {
			m_commissionCostsText.setVisibility(View.GONE);
		}
	}

	// Changes only the end padding and keeps the other three sides; does nothing for a null view.
	private static void updateEndPadding(View view, int padding) {
		if (view != null) {
			view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), padding, view.getPaddingBottom());
		}
	}

	// Passes a null action when there is no subscription.
	private void updateExitDialog() {
		BaseOrderActivity subscription = getSubscription();
		updateExitDialogAction(subscription != null ? subscription.exitAction() : null);
	}

	// Exchange codes appear only when the user setting is on and the contract is not a forecast
	// contract.
	private void updateShowExchangesVisibilityBasedOnSharedPref() {
		UserSettings settings = UserPersistentStorage.userSettings();
		if (settings != null) {
			boolean visible = settings.isShowExchangeCodes() && !OrderUtils.isForecastContract(record());
			m_pricePanel.setExchangesVisible(visible);
		} else {
			Logger.error("UserPersistentStorage instance is null.");
		}
	}

	// Padding = oe_slider_preview * 2 * (1 - offset). For example, with a 40 px dimension, an
	// offset of 0.25 gives 60 px, an offset of 1 gives 0 and an offset of 0 gives 80.
	private void updateStartEndPadding(float slideOffset) {
		int padding = (int) (AndroidResources.getDimensionPixelSize(R.dimen.oe_slider_preview) * 2 * (1.0f - slideOffset));
		updateStartPadding(m_slidingPanelRight, padding);
	}

	private static void updateStartPadding(View view, int padding) {
		if (view != null) {
			view.setPaddingRelative(padding, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
		}
	}

	// An event side takes precedence over m_side. Closing an event position uses the buy colors
	// whatever the side; otherwise the color comes from the side itself. Without an event side,
	// 'B' gives blue and 'S' red, and any other char leaves the toolbar tinted but its colors
	// unchanged.
	private void updateToolbarColors() {
		TwsToolbar twsToolbar = activity().getTwsToolbar();
		if (twsToolbar == null) {
			return;
		}
		twsToolbar.setTinted(true);
		EventContractData.Side side = eventSide();
		if (side != null) {
			if (Logger.toBoolean(m_closePosition, false)) {
				twsToolbar.setBackgroundColor(m_buyBg);
				activity().tintStatusBar(m_buyBlueStatusTint, false);
				m_titleViewManager.setTint(m_twsToolbarTint);
				twsToolbar.setIconTintColors(m_twsToolbarTint);
			} else {
				int color = AEventSide.side(side).color(requireContext());
				twsToolbar.setBackgroundColor(color);
				activity().tintStatusBar(color, false);
				m_titleViewManager.setTint(m_twsToolbarTint);
				twsToolbar.setIconTintColors(m_twsToolbarTint);
			}
		} else if (this.m_side == 'B') {
			twsToolbar.setBackgroundColor(m_buyBg);
			activity().tintStatusBar(m_buyBlueStatusTint, false);
			m_titleViewManager.setTint(m_twsToolbarTint);
			twsToolbar.setIconTintColors(m_twsToolbarTint);
		} else if (this.m_side == 'S') {
			twsToolbar.setBackgroundColor(m_sellRed100);
			activity().tintStatusBar(m_sellRedStatusTint, false);
			m_titleViewManager.setTint(m_twsToolbarTint);
			twsToolbar.setIconTintColors(m_twsToolbarTint);
		}
	}

	// An order whose preview is already validated is staged right away. Otherwise, when the
	// preview is collapsed, a validation request is sent; the result arrives in
	// onOCAValidationPreviewResult, which stages the order on success. With the preview expanded
	// and not yet validated, nothing happens. The request flags differ from saveOCAOrder's only in
	// the first position.
	private void validateAndSaveOCAOrder() {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return;
		}
		if (dataHolder.isPreviewValidated()) {
			saveOCAOrder();
		} else if (!dataHolder.isPreviewExpanded()) {
			try {
				checkButtons();
				getOrCreateSubscription().requestOcaValidation(createOrderRequest(new OrderRequestFlags(false, true, true, false)));
				dataHolder.updateTransmitSlider(m_transmitSlider);
			} catch (InvalidDataException e) {
				processOcaOrderSaveError(e);
			}
		}
	}

	// Null when the host is not a BaseActivity.
	@Override
	public ActivityStateMask activityStateMask() {
		return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).states() : null;
	}

	@Override
	public boolean activitySupportsWideScreen() {
		return true;
	}

	// The ad needs a view, no suppression for id 201, non-empty ad text in the current rule,
	// overnight support in the response, and the overnight switch allowed. The ad fragment is
	// added to the parent fragment manager only when none with its tag exists, so repeated rule
	// responses do not stack ads.
	@Override
	public void addOvernightTradingAdIfNeeded(View view, OrderRulesResponse response) {
		if (view != null && !ClipboardUtil.isSuppressed(201) && response != null && response.getCurrentRule() != null
		    && StringUtils.isNotEmpty(response.getCurrentRule().overnightAdText()) && response.supportsOvernightTrading() && allowOvernightTradingSwitch()) {
			View container = (LinearLayout) view.findViewById(R.id.OvernightTradingAdContainer);
			container.setVisibility(View.VISIBLE);
			if (getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG()) == null) {
				View fragmentContainer = (LinearLayout) container.findViewById(R.id.OvernightTradingAdFragmentContainer);
				getParentFragmentManager().beginTransaction()
				    .add(fragmentContainer.getId(), OvernightTradingAdFragment.newInstance(response.getCurrentRule().overnightAdText()),
				         OvernightTradingAdFragment.getTAG()).commit();
			}
		}
	}

	// Recomputes all order action controls from scratch. Local visibilities are worked out first,
	// narrowed by edit state, completion and account restrictions, and only then applied to the
	// views. The submitted or reset slider state also follows the subscription on every call.
	@Override
	public void checkButtons() {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return;
		}
		Record record = record();
		// Order buttons give way to event trader buttons in event trader mode, except for forecast
		// contracts, which keep the order buttons.
		BaseUIUtil.setVisibleOrGone(m_orderButtons, !dataHolder.isEventTraderMode() || OrderUtils.isForecastContract(record));
		BaseUIUtil.setVisibleOrGone(m_eventTraderButtons, dataHolder.isEventTraderMode() && OrderUtils.isEventTraderContract(record));

		int previewVisibility = View.INVISIBLE;
		int muniPreviewVisibility;
		int transmitVisibility;
		int previewBaseVisibility;
		// A bond whose preview is not yet validated shows the muni preview slider in place of the
		// transmit slider.
		if (SecurityType.isBond(record.secType()) && !dataHolder.isPreviewValidated()) {
			previewBaseVisibility = View.INVISIBLE;
			transmitVisibility = View.GONE;
			muniPreviewVisibility = View.VISIBLE;
		} else {
			muniPreviewVisibility = View.GONE;
			transmitVisibility = View.VISIBLE;
			previewBaseVisibility = View.VISIBLE;
		}

		BaseOrderActivity subscription = getSubscription();
		int modifyVisibility;
		int cancelOrderVisibility;
		int cancelSliderVisibility;
		int resetVisibility;
		// In edit mode, modifiable means order rules exist and the main or attached orders have
		// changes; modified also requires the order to be editable. An order without a status is
		// treated as submitted. forceSubmit covers a PreSubmitted order that is not submitted,
		// unless the "force_submit_mode" argument is false (it defaults to true).
		if (subscription != null && isEditMode()) {
			OrderEntry order = subscription.order();
			boolean modifiable = subscription.getOrderRules() != null && (dataHolder.hasChanges() || dataHolder.hasAttachedChanges());
			boolean modified = dataHolder.isOrderEditable() && modifiable;
			String status;
			boolean submitted;
			if (order.hasStatus()) {
				status = order.status();
				submitted = order.isSubmitted();
			} else {
				status = null;
				submitted = true;
			}
			BaseBundle arguments = getArguments();
			boolean preSubmitted = OrderStatus.isPreSubmitted(status);
			boolean forceSubmit = preSubmitted && !submitted && (arguments == null || arguments.getBoolean("force_submit_mode", true));
			// Outcomes: when modified, modify and reset are visible and cancel-order is gone. When
			// only forced, modify and cancel-order are visible and reset is INVISIBLE (it keeps
			// its space). When neither, all three are gone and the cancel slider shows if
			// cancelling is allowed for the status and not restricted.
			boolean showModify = modified || forceSubmit;
			modifyVisibility = showModify ? View.VISIBLE : View.GONE;
			resetVisibility = showModify ? (modified ? View.VISIBLE : View.INVISIBLE) : View.GONE;
			cancelOrderVisibility = showModify && !modified ? View.VISIBLE : View.GONE;
			if (!showModify && !dataHolder.isCancelRestricted() && OrderStatus.cancellationAllowed(status)) {
				cancelSliderVisibility = View.VISIBLE;
			} else {
				cancelSliderVisibility = View.GONE;
			}
			if (preSubmitted && m_transmitModifySlider != null) {
				dataHolder.updateModifySlider(m_transmitModifySlider);
			}
			// While the order can be modified or cancelled, the transmit and muni sliders give
			// way, and the preview button stays visible only when there is something to modify.
			if (cancelSliderVisibility == View.VISIBLE || modifyVisibility == View.VISIBLE) {
				previewBaseVisibility = modifiable ? View.VISIBLE : View.INVISIBLE;
				transmitVisibility = View.GONE;
				muniPreviewVisibility = View.GONE;
			}
			// A done order also hides the transmit, preview, muni and cancel controls; the modify
			// and reset visibility worked out above is kept.
			if (BaseOrderEditFragment.isOrderDone(order)) {
				logger().log(".checkButtons hiding transmitSlider since OrderStatus is done, " + order, true);
				previewBaseVisibility = View.INVISIBLE;
				transmitVisibility = View.GONE;
				muniPreviewVisibility = View.GONE;
				cancelSliderVisibility = View.GONE;
			}
		} else {
			cancelOrderVisibility = View.GONE;
			cancelSliderVisibility = View.GONE;
			modifyVisibility = View.GONE;
			resetVisibility = View.GONE;
		}
		if (getOrCreateSubscription().isSubmitted()) {
			setSlidersSubmitted();
		} else {
			resetSliders();
		}
		// A restricted account hides every action control, whatever was decided above.
		Account account = dataHolder.account();
		if (account != null && account.isRestricted()) {
			previewBaseVisibility = View.INVISIBLE;
			transmitVisibility = View.GONE;
			muniPreviewVisibility = View.GONE;
			resetVisibility = View.GONE;
			cancelOrderVisibility = View.GONE;
			cancelSliderVisibility = View.GONE;
			modifyVisibility = View.GONE;
		}
		// When a preview is required, the preview button stays INVISIBLE and the sliders are
		// restyled instead; handleSubmit then uses the first slide to open the preview.
		if (dataHolder.previewRequired()) {
			if (m_transmitSlider != null) {
				dataHolder.updateTransmitSlider(m_transmitSlider);
			}
			if (m_transmitModifySlider != null) {
				dataHolder.updateModifySlider(m_transmitModifySlider);
			}
		} else {
			previewVisibility = previewBaseVisibility;
		}
		if (m_transmitSlider != null) {
			m_transmitSlider.setVisibility(transmitVisibility);
			// The placeholder stays visible while any of the transmit, modify, cancel or muni
			// sliders is shown.
			BaseUIUtil.setVisibleOrGone(m_placeHolder, !(transmitVisibility == View.GONE && modifyVisibility == View.GONE
			    && cancelSliderVisibility == View.GONE && muniPreviewVisibility == View.GONE));
		}
		if (m_previewButton != null) {
			m_previewButton.setVisibility(previewVisibility);
			dataHolder.updatePreviewButton(m_previewButton);
		}
		if (m_muniPreviewButton != null) {
			m_muniPreviewButton.setVisibility(muniPreviewVisibility);
		}
		if (m_transmitModifySlider != null) {
			m_transmitModifySlider.setVisibility(modifyVisibility);
		}
		if (m_transmitResetModificationsButton != null) {
			m_transmitResetModificationsButton.setVisibility(resetVisibility);
		}
		if (m_transmitCancelOrderButton != null) {
			m_transmitCancelOrderButton.setVisibility(cancelOrderVisibility);
		}
		if (m_cancelSlider != null) {
			m_cancelSlider.setVisibility(cancelSliderVisibility);
		}
		// Ends by refreshing the credit/debit labels, the chart trader's order lines and the
		// commission text, all of which depend on the state just set.
		checkLimitPriceCreditDebitLabel();
		if (m_chartPriceSelectFragment != null) {
			m_chartPriceSelectFragment.onOeChange(dataHolder, orderId(), getOrCreateSubscription().getOrderRules());
		}
		updateCommissionIndicator(getRecordOrSnapshot());
	}

	@Override
	public void childNavigation(boolean child) {
		getOrCreateSubscription().setNavigatingAway(child);
	}

	@Override
	public void closeRightPanel() {
		SlidingPaneLayout slidingPanel = m_slidingPanel;
		if (slidingPanel != null) {
			slidingPanel.closePane();
		}
	}

	// The work is posted to the UI thread, and the activity is checked again inside, because the
	// fragment may have been detached by the time it runs.
	public void collapseOrderPreview() {
		if (dataHolder() != null) {
			runOnUiThread(() -> {
				if (getActivity() != null) {
					dataHolder().setPreviewExpanded(false);
					dataHolder().updatePreviewButton(m_previewButton);
					checkButtons();
				} else if (DebugFlags.instance().isEnabled()) {
					logger().warning(".collapseOrderPreview not executed. Activity is null");
				}
			});
		}
	}

	// Builds the page config menu. The presets or trading settings entry needs preset support,
	// order rules and an order that is not done or cancelled; its title names the underlying only
	// when the rule has an underlying name and the details carry one. The first separator appears
	// only after that entry. Slide-to-submit and post-order switches are left out for OCA
	// secondary orders. The closing separator is added every time.
	@Override
	public List<PageConfigContext> configItemsList() {
		List<PageConfigContext> list = new ArrayList<>();
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return list;
		}
		OrderSubscription subscription = getSubscription();
		if (subscription != null && OrderUtils.supportsPresets(record())) {
			OrderRulesResponse response = subscription.getOrderRules();
			if (response != null) {
				CostReportInfo rule = response.getCurrentRule();
				boolean presetsAvailable = rule != null && rule.presetsEnabled();
				Record record = record();
				OrderEntry order = subscription.order();
				if (record != null && (order == null || !OrderStatus.doneOrCancelled(StringUtils.toStr(order.status())))) {
					ContractDetails details = record.getContractDetails();
					boolean tickerPreset = rule != null && StringUtils.isSet(rule.hasUnderlyingName());
					boolean hasUnderlying = details != null && StringUtils.isNotEmpty(details.getUnderlying());
					String title = presetsAvailable
					    ? tickerPreset && hasUnderlying
					        ? String.format(AndroidResources.getString(R.string.X_TRADING_PRESETS), BaseUIUtil.formatUnderlying(details.getUnderlying()))
					        : AndroidResources.getString(R.string.TRADING_PRESETS)
					    : AndroidResources.getString(R.string.TRADING_SETTINGS);
					Runnable runnable = () -> {
						BaseActivity activity = activity();
						if (activity != null) {
							if (presetsAvailable) {
								TradingSettingsActivity.openSpecificTickerPreset(activity, record.getConidExch(), false, getTradingSettingsRequestCode(), title);
							} else {
								TradingSettingsActivity.openMainScreen(activity, getTradingSettingsRequestCode(), title);
							}
						}
					};
					list.add(new PageConfigContext(title, PageConfigContext.PageConfigType.ACTION, runnable, null,
					    "EditPreset", Integer.valueOf(R.drawable.ic_trade_settings)));
				}
			}
		}
		if (!list.isEmpty()) {
			list.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
		}
		// The switch is shown as on when simplified mode is off; toggling flips the persistent
		// flag and pushes it into the three sliders at once.
		Runnable simplifiedUiToggle = () -> {
			boolean simplified = !PersistentFlags.INSTANCE.isSimplifiedUserInterface();
			PersistentFlags.INSTANCE.setSimplifiedUserInterface(simplified);
			m_transmitSlider.setSimplifiedMode(simplified);
			m_transmitModifySlider.setSimplifiedMode(simplified);
			m_cancelSlider.setSimplifiedMode(simplified);
		};
		if (!isOCASecondaryOrder()) {
			list.add(new PageConfigContext(AndroidResources.getString(R.string.SLIDE_TO_SUBMIT_SHORT),
			    PageConfigContext.PageConfigType.SWITCH, simplifiedUiToggle,
			    Boolean.valueOf(!PersistentFlags.INSTANCE.isSimplifiedUserInterface()), "SimplifiedUserInterface"));
			if (allowPostTradeExperience()) {
				list.add(new PageConfigContext(AndroidResources.getString(R.string.POST_ORDER_SCREEN), PageConfigContext.PageConfigType.SWITCH,
				    () -> {
					    boolean show = !PersistentFlags.INSTANCE.isShowPostOrderScreen();
					    PersistentFlags.INSTANCE.setShowPostOrderScreen(show);
					    AppConfig.instance().settingsSync().setShowPostOrderScreen(activity(), show);
				    },
				    Boolean.valueOf(PersistentFlags.INSTANCE.isShowPostOrderScreen()), true, "ShowPostOrderStatusScreen"));
			}
		}
		UserSettings settings = UserPersistentStorage.userSettings();
		if (settings != null && AppConfig.instance().allowedFeatures().exchangeCodes()) {
			// After flipping the setting, the record listener is detached and the record
			// resubscribed, so createFlagHolders adds or drops the exchange fields for the new
			// setting.
			Runnable exchangeCodesToggle = () -> {
				if (settings != null) {
					settings.setShowExchangeCodes(!settings.isShowExchangeCodes());
				}
				m_pricePanel.showExchangeCodes(settings.isShowExchangeCodes());
				setRecordListener(false);
				getSubscription().resubscribeRecord();
			};
			list.add(new PageConfigContext(AndroidResources.getString(R.string.EXCHANGE_CODES), PageConfigContext.PageConfigType.SWITCH,
			    exchangeCodesToggle, Boolean.valueOf(settings.isShowExchangeCodes()), "ExchangeCodes"));
		}
		Runnable accountDataToggle = () -> {
			if (subscription != null) {
				PersistentFlags appSettings = PersistentFlags.INSTANCE;
				appSettings.setShowAccountData(!appSettings.isShowAccountData());
				dataHolder.updateAccountDataVisibility();
				subscription.requestAccountData();
			} else {
				logger().err(".configItemsList accountDataCallBack can't show account data. Subscription is null");
			}
		};
		list.add(new PageConfigContext(AndroidResources.getString(R.string.ACCOUNT_DATA), PageConfigContext.PageConfigType.SWITCH,
		    accountDataToggle, Boolean.valueOf(PersistentFlags.INSTANCE.isShowAccountData()), "ShowAccountData"));
		if (AppConfig.instance().allowedFeatures().chartTrader()) {
			Runnable priceChartToggle = () -> {
				boolean show = !PersistentFlags.INSTANCE.isShowPriceChart();
				PersistentFlags.INSTANCE.setShowPriceChart(show);
				if (m_chartPriceSelectFragment != null) {
					m_chartPriceSelectFragment.onOeChange(dataHolder, orderId(), getOrCreateSubscription().getOrderRules());
				}
			};
			// The price chart switch is disabled when the chart trader cannot show this order or
			// the holder is read-only, and then carries an explanation.
			boolean chartEnabled = m_chartPriceSelectFragment != null && m_chartPriceSelectFragment.isChartTraderSupported(dataHolder)
			    && !dataHolder.isReadOnly();
			PageConfigContext context = new PageConfigContext(AndroidResources.getString(R.string.PRICE_CHART_TXT), PageConfigContext.PageConfigType.SWITCH,
			    priceChartToggle, Boolean.valueOf(PersistentFlags.INSTANCE.isShowPriceChart()), chartEnabled, "ShowPriceChart");
			if (!chartEnabled) {
				context.description(AndroidResources.getString(R.string.PRICE_CHART_DESCRIPTION));
			}
			list.add(context);
		}
		Record record = record();
		// A further switch appears only when its feature is allowed and the order is not a combo,
		// an event trader record or a close order; it is disabled while the holder is read-only.
		if (AppConfig.instance().allowedFeatures().askIbot() && !dataHolder.isComboOrder() && record != null && !record.isEventTrader() && !dataHolder.isCloseOrder()) {
			Runnable askIbotToggle = () -> {
				boolean show = !PersistentFlags.INSTANCE.isShowAskIbot();
				PersistentFlags.INSTANCE.setShowAskIbot(show);
				dataHolder.updateAskIbotVisibility();
			};
			list.add(new PageConfigContext(AndroidResources.getString(R.string.ASK_IBOT_TXT), PageConfigContext.PageConfigType.SWITCH,
			    askIbotToggle, Boolean.valueOf(PersistentFlags.INSTANCE.isShowAskIbot()), !dataHolder.isReadOnly(), "ShowAskIbot"));
		}
		list.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
		return list;
	}

	// Adds market data fields on top of the base set: exchange fields when exchange codes are
	// shown, yield and rating fields for security types that have yields, the bond details fields
	// once that panel exists, conditions when supported or in use, quote permission fields, and
	// position and average price when extended flags are on.
	@Override
	public IntFlags createFlagHolders() {
		IntFlags flags = super.createFlagHolders();
		UserSettings settings = UserPersistentStorage.userSettings();
		if (settings != null && settings.isShowExchangeCodes()) {
			flags.addAll(MktDataFlags.EXCHANGES);
		}
		if (ContractDetailsData.hasYieldFields(m_record.secType())) {
			flags.add(MktDataField.YIELD_BID).add(MktDataField.YIELD_ASK).add(MktDataField.YIELD_LAST);
			flags.add(MktDataField.BOND_RATING);
		}
		if (m_bondDetailsHeader != null) {
			flags.merge(m_bondDetailsHeader.getDescriptionFlags());
		}
		BaseOrderEntryDataHolder dataHolder = dataHolder();
		if (OrderConditionsSupport.isEnabled() || dataHolder != null && dataHolder.conditionsController() != null) {
			flags.add(MktDataField.CONDITIONS);
		}
		flags.merge(QuoteInfoPermissionBottomSheet.getFlags(isSnapshotRecordEligible()));
		if (FeaturesHelper.instance().isExtendedFlagsEnabled()) {
			flags.add(ColumnIds.POSITION);
			flags.add(ColumnIds.AVERAGE_PRICE);
		}
		return flags;
	}

	// For a forecast contract opened (not closed) with an event side, the order goes to that
	// side's conid exchange when it is non-empty and differs from the record's; in every other
	// case the record's conid exchange is used. The request also carries the order origin and,
	// when order rules have a display rule, its compliance id. Throws InvalidDataException when
	// the holder cannot build the request.
	public OrderRequest createOrderRequest(OrderRequestFlags flags) throws InvalidDataException {
		Record record = record();
		EventContractData.Side side = eventSide();
		DisplayRule displayRule = null;
		String conidEx = record != null ? record.getConidExch() : null;
		String orderConidEx;
		if (OrderUtils.isForecastContract(record) && !Logger.toBoolean(m_closePosition, false) && side != null
		    && StringUtils.isNotEmpty(orderConidEx = OrderUtils.conidExForSide(record, side))
		    && !StringUtils.equalsStrings(orderConidEx, conidEx)) {
			logger().log(String.format("Forecast event contract createOrderRequest \"%s\"->Conidex \"%s\"", side, conidEx), true);
		} else {
			orderConidEx = conidEx;
		}
		OrderRequest request = dataHolder().createOrderRequest(orderConidEx, orderId(), m_localOrderId, m_closePosition, m_partitionId, flags);
		request.setOrderOrigin(buildOrderOrigin());
		OrderRulesResponse response = getOrCreateSubscription().getOrderRules();
		if (response != null) {
			displayRule = response.getDisplayRule();
		}
		if (displayRule != null) {
			request.setComplianceInfo(displayRule.complianceId());
		}
		return request;
	}

	// The all-true flags set is the one used for a real transmit; the OCA staging and validation
	// requests pass other sets.
	public OrderRequest createOrderRequestForTransmit() throws InvalidDataException {
		return createOrderRequest(new OrderRequestFlags(true, true, true, true));
	}

	// Returns null when contract details are missing. The message depends on whether overnight
	// trading is currently enabled. Yes applies the requested state from the bundle once the
	// fragment is still attached; No reverts the switch or the TIF using the rollback TIF from the
	// bundle.
	@Override
	public AlertDialog createOvernightTradingSwitchDialog(Bundle bundle) {
		ContractDetailsBuilder details = contractDetails();
		if (details != null) {
			PromptDialog d = new PromptDialog(getActivity(), 200, true, false);
			boolean overnightEnabled = details.overnightInfo().isEnabled();
			d.message(overnightEnabled ? R.string.DISABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE
			    : R.string.ENABLE_OVERNIGHT_TRADING_DIALOG_MESSAGE);
			d.positiveButton(AndroidResources.getString(R.string.YES), () -> {
				if (getActivityIfSafe() == null) {
					logger().log(".createOvernightTradingSwitchDialog failed: fragment destroyed");
					return;
				}
				switchOvernightTrading(bundle.getBoolean("zenralio.act.order.overnight_trading_enable_or_disable"));
			});
			d.negativeButton(AndroidResources.getString(R.string.NO), () -> revertOvernightTradingSwitchPosition(overnightEnabled,
			    (OrderForm) bundle.getSerializable("zenralio.act.order.overnight_trading.rollback.tif")));
			return d;
		}
		return null;
	}

	// After an upgrade the base logic may handle the intent itself; otherwise an OCA secondary
	// order is validated and staged instead of transmitted. A regular order is marked submitted
	// first, which keeps the sliders in their submitted state, and then goes through dialog 11 in
	// simplified mode or is transmitted directly. Both paths return true.
	@Override
	public RoRwSwitchLogic2 createRoRwSwitchLogic() {
		return new RoRwSwitchLogic2(this) {

			@Override
			public String getLogTag() {
				return "OrderEditFragment.RoRwSwitchLogic";
			}

			@Override
			public boolean handleRoRwUpgrade(Activity activity, Intent intent) {
				if (super.handleRoRwUpgrade(activity, intent)) {
					return true;
				}
				if (OrderEditFragment.this.isOCASecondaryOrder()) {
					validateAndSaveOCAOrder();
				} else {
					OrderEditFragment.this.getSubscription().setSubmitted(true);
					if (PersistentFlags.INSTANCE.isSimplifiedUserInterface()) {
						OrderEditFragment.this.showDialog(11);
					} else {
						OrderEditFragment.this.transmitOrder();
					}
				}
				return true;
			}
		};
	}

	// Returns null when the price panel has no underlying holder or there is no record; otherwise
	// the new panel is initialised and the holder gets the collapsed-with-underlying minimum
	// height.
	@Override
	public UnderlyingPricePanel createUnderlyingPanel() {
		PricePanelViewModel pricePanel = m_pricePanel;
		UnderlyingPricePanel panel = null;
		View view = pricePanel != null ? pricePanel.underlyingHolder() : null;
		if (view != null) {
			Record record = record();
			if (record != null) {
				panel = new UnderlyingPricePanel(view, record);
				panel.initialize();
				view.setMinimumHeight(AndroidResources.getDimensionPixelSize(R.dimen.pp_collapsed_with_underlying_height));
			}
		}
		return panel;
	}

	// Opens the feature URL for the fractions ad, or shows a loading-failed toast when detached.
	public void enableFracShares() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			BaseUIUtil.openUrl(activity, FeaturesHelper.instance().featureUrl("FRACTIONS_AD"));
		} else {
			Toast.makeText(getContext(), AndroidResources.getString(R.string.LOADING_FAILED), Toast.LENGTH_LONG).show();
		}
	}

	// Chart trader lines read their prices here; types without a matching case get null.
	@Override
	public Object getCurrentPrice(ChartTraderLinePriceType type) {
		switch (type) {
			case limit:
				return dataHolder().limitPrice();
			case stop:
				return dataHolder().stopPrice();
			case trigger:
				return dataHolder().triggerPrice();
			case priceCap:
				return dataHolder().priceCap();
			default:
				return null;
		}
	}

	@Override
	public String getNameForLog() {
		return "Order edit";
	}

	// The tap is ignored while the title view is busy, side change is disabled, or the holder is
	// missing. Pending edits are committed before the side flips. Event contracts switch to the
	// inverse event side, re-request rules and store the new side code in the arguments and
	// restart intent so a restart keeps it. Regular orders flip between 'B' and 'S'; for example
	// 'B' with quantity 10 becomes 'S', and the performance panel gets -10.
	public View.OnClickListener getSideChangeClickListener() {
		return view -> {
			if (m_titleViewManager.isBusy()) {
				return;
			}
			ContractSelectedParcelable contract = m_contract;
			ContractInfo contractInfo = contract != null ? contract.getContractInfo() : null;
			if (m_titleViewManager.isSideChangeDisabled()) {
				return;
			}
			OrderEntryDataHolder dataHolder = dataHolder();
			if (dataHolder == null) {
				return;
			}
			dataHolder.commitEdits();
			if (isEventContract()) {
				EventContractData.Side side = initEventSide(record());
				EventContractData.Side newSide = side != null ? side.inverse() : null;
				setEventSide(newSide);
				reRequestOrderRulesOnSideChange();
				updateToolbarColors();
				dataHolder.setPreviewExpanded(false);
				m_titleViewManager.setEventSide(newSide, Logger.toBoolean(m_closePosition, false));
				m_pricePanel.updateSide(newSide, record(), Logger.toBoolean(m_closePosition, false));
				String codeName = newSide != null ? newSide.getCodeName() : null;
				if (StringUtils.isNotEmpty(codeName)) {
					BaseBundle arguments = getArguments();
					if (arguments != null) {
						arguments.putString("zenralio.act.contractdetails.orderEventSide", codeName);
					}
					restartIntent().putExtra("zenralio.act.contractdetails.orderEventSide", codeName);
				}
			} else if (m_side == 'B' || m_side == 'S') {
				char newSide = m_side == 'B' ? 'S' : 'B';
				logger().log(".onCreateViewGuarded Order edit (for " + StringUtils.toStr(contractInfo)
				    + "). Side changed. New side: " + newSide + ". Old side: " + this.m_side, true);
				this.m_side = newSide;
				restartIntent().putExtra("zenralio.act.contractdetails.orderSide", newSide);
				updateToolbarColors();
				dataHolder.setPreviewExpanded(false);
				dataHolder.setSide(this.m_side);
				getSubscription().changeAction(this.m_side);
				dataHolder.updateTransmitSlider(m_transmitSlider);
				dataHolder.updateModifySlider(m_transmitModifySlider);
				dataHolder.updatePreviewButton(m_previewButton);
				m_titleViewManager.setSide(this.m_side);
				onQuantityChanged(dataHolder.quantity());
				checkLimitPriceCreditDebitLabel();
				reRequestOrderRulesOnSideChange();
			}
		};
	}

	// The presets request code is used when the holder exists and its order is not editable;
	// otherwise, including with no holder, the general trading settings code.
	public int getTradingSettingsRequestCode() {
		return dataHolder() != null && !dataHolder().isOrderEditable() ? ResultCodes.TRADING_SETTINGS_PRESETS
		    : ResultCodes.TRADING_SETTINGS;
	}

	// Removes the ad fragment and hides its container only when both the view and the fragment
	// exist.
	@Override
	public void hideOvernightTradingAd() {
		Fragment fragment = getParentFragmentManager().findFragmentByTag(OvernightTradingAdFragment.getTAG());
		View view = getView();
		if (view != null && fragment != null) {
			getParentFragmentManager().beginTransaction().remove(fragment).commit();
			((LinearLayout) view.findViewById(R.id.OvernightTradingAdContainer)).setVisibility(View.GONE);
		}
	}

	// Gives the SafeListView its owning fragment after the base list setup.
	@Override
	public void initList() {
		super.initList();
		View view = findViewById(listId());
		if (view instanceof SafeListView) {
			((SafeListView) view).setOwnerFragment(this);
		}
	}

	// Replaces the default edit state with the one restored from the bundle.
	@Override
	public void initOrderEditState(Bundle bundle) {
		m_orderEditState = (OrderFlagsParcel) restoreOrderEditState(bundle);
	}

	// The observer is registered only when this call creates the adapter, so repeated calls do not
	// register it twice (DataSetObservable rejects a duplicate observer with an exception); any
	// failure is logged.
	@Override
	public void initOrdersList(LiveOrdersController controller) {
		boolean hadAdapter = adapter() != null;
		super.initOrdersList(controller);
		android.widget.ListAdapter adapter = adapter();
		if (adapter != null && !hadAdapter) {
			try {
				adapter.registerDataSetObserver(m_childOrdersObserver);
			} catch (Exception e) {
				logger().err(".initOrdersList", e);
			}
		}
	}

	// Event-type init only syncs the side shown in the price panel and title.
	@Override
	public void initWithEventType() {
		syncSideInPricePanelAndTitleView();
	}

	// The transmit slider and preview button are styled before the base new-order setup runs.
	@Override
	public void initWithNewOrderMode() {
		OrderEntryDataHolder dataHolder = dataHolder();
		dataHolder.updateTransmitSlider(m_transmitSlider);
		dataHolder.updatePreviewButton(m_previewButton);
		super.initWithNewOrderMode();
	}

	// The modify slider is bound after the base edit-mode setup has run.
	@Override
	public void initWithOrderEditMode() {
		super.initWithOrderEditMode();
		dataHolder().bindModifySlider(m_transmitModifySlider);
	}

	// The toolbar and title show the side before the base class applies it; the sliders and
	// preview button are restyled afterwards.
	@Override
	public void initWithOrderSide(char side) {
		updateToolbarColors();
		m_titleViewManager.setSide(side);
		super.initWithOrderSide(side);
		OrderEntryDataHolder dataHolder = dataHolder();
		dataHolder.updateTransmitSlider(m_transmitSlider);
		dataHolder.updateModifySlider(m_transmitModifySlider);
		dataHolder.updatePreviewButton(m_previewButton);
	}

	// With the mid price web app feature the subscription fetches the help; otherwise the native
	// bottom sheet is shown.
	public void invokeMidPriceHelpDialog() {
		if (AppConfig.instance().allowedFeatures().midPriceWebApp()) {
			getOrCreateSubscription().requestMidPriceHelp();
		} else {
			showMidPriceHelpDialog();
		}
	}

	// True for a record that is an event trader record, or whenever an event side is set, even
	// without a record.
	@Override
	public boolean isEventContract() {
		Record record = record();
		return record != null && record.isEventTrader() || eventSide() != null;
	}

	public boolean isOcaValidationPreviewRequestInProcess() {
		return getOrCreateSubscription().isOcaValidationPreviewRequestInProcess();
	}

	@Override
	public int listId() {
		return R.id.live_orders_list;
	}

	@Override
	public String loggerName() {
		return "OrderEditFragment";
	}

	public void markPriceCapAsChangedByUser() {
		dataHolder().markPriceCapChanged();
	}

	@Override
	public void notifyRootContainerIfNeeded() {
		if (getActivity() instanceof RootContainerActivity) {
			((RootContainerActivity) getActivity()).onFragmentResumed(this);
		}
	}

	// Only a done order is refreshed from its order data when the account list changes.
	public void onAccountsListChanged() {
		if (BaseOrderEditFragment.isOrderDone(getSubscription().order())) {
			updateMainOrderFromOrderData();
		}
	}

	// The holder is updated on the UI thread, and only if it still exists.
	@Override
	public void onClarificationValueChanged(String value) {
		runOnUiThread(() -> {
			OrderEntryDataHolder dataHolder = dataHolder();
			if (dataHolder != null) {
				dataHolder.setClarification(value);
			}
		});
	}

	// Dialog factory for this screen's ids. Ids it does not handle, and handled ids that yield
	// null (such as 40 without a chart fragment), go to the base class.
	@Override
	public Dialog onCreateDialog(int id, Bundle bundle, Activity activity) {
		Dialog dialog = null;
		switch (id) {
			case 25:
				dialog = OrderDialogs.createAllocationDialog(activity, AllocationDataHolder.fromAccount(bundle.getString("zenralio.act.order.account")),
				    () -> getSubscription().applyAllocation());
				break;
			case 40:
				if (m_chartPriceSelectFragment != null) {
					dialog = m_chartPriceSelectFragment.onCreateDialog(id, bundle, activity);
				}
				break;
			case 91:
				dialog = OrderDialogs.createDialog(activity, id);
				break;
			case 94:
				dialog = OrderDialogs.createOrderConfirmation(activity, m_orderTransmitTask, null, true, id);
				break;
			case 125:
				dialog = createPresetAppliedDialog();
				break;
			// Cancel-all: accounts that need a manual cancel time get the time dialog first;
			// others cancel at once with no time value.
			case 134:
				dialog = BaseUIUtil.createCancelAllDialog(() -> {
					if (Account.requiresManualCancelTime(dataHolder().account())) {
						showManualCancelAllTimeDialog();
					} else {
						cancelAllInt(null);
					}
				}, getActivity(), m_dataHolder.account());
				break;
			// The cash quantity text names the order rules' cash currency. Accept runs the
			// transmit task. Decline resets the sliders, and for a new cash-quantity order also
			// resets the quantity mode.
			case 164: {
				String message = dataHolder().isCashQuantity()
				    ? AndroidResources.getFormattedString(R.string.CASH_ALERT, getSubscription().getOrderRules().cashCurrency())
				    : AndroidResources.getString(R.string.FRACTIONS_ALERT);
				dialog = OrderDialogs.createFractionsAlert(activity, m_orderTransmitTask, () -> {
					resetSliders();
					if (dataHolder().isCashQuantity() && dataHolder().isNewOrder()) {
						dataHolder().resetQuantityMode();
					}
				}, message);
				break;
			}
			// The target view id comes from the bundle and is applied only if the holder still
			// exists when the user confirms.
			case 166: {
				int switchView = bundle.getInt("zenralio.activity.order.entry.switch.view");
				Runnable runnable = () -> {
					OrderEntryDataHolder dataHolder = dataHolder();
					if (dataHolder != null) {
						dataHolder.switchView(switchView);
					}
				};
				dialog = BaseUIUtil.createConfirmDialog(activity,
				    AndroidResources.getString(R.string.SHOWING_FEWER_OPTIONS_WILL_REMOVE_SOME_PARAMETERS),
				    runnable, null);
				break;
			}
			case 138:
				dialog = createMuniCompliancePromptDialog();
				break;
			case 139:
				dialog = createReopenAfterPresetChangeDialog();
				break;
			default:
				break;
		}
		return dialog == null ? super.onCreateDialog(id, bundle, activity) : dialog;
	}

	// A restored m_ocaOrderSaved finishes the activity straight away; the ad flags start false on
	// a fresh start.
	@Override
	public void onCreateGuarded(Bundle bundle) {
		super.onCreateGuarded(bundle);
		if (bundle != null) {
			m_sharesAdShown = bundle.getBoolean(SHARES_AD_SHOWN);
			m_cashQuantityAdShown = bundle.getBoolean(CASH_QTY_AD_SHOWN);
			m_ocaOrderSaved = bundle.getBoolean(OCA_ORDER_SAVED);
		} else {
			m_sharesAdShown = false;
			m_cashQuantityAdShown = false;
		}
		if (m_ocaOrderSaved) {
			logger().log("OCA child order was saved force to close activity");
			finishActivity();
		}
	}

	// Builds the screen. Theme colors are resolved first, then the price panel, the action
	// controls and optional panels. The toolbar title manager and everything after it—the keyboard
	// listener, dialog reattachment and commission texts—are set up only when the toolbar has a
	// title view.
	@Override
	public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View rootView = (ViewGroup) inflater.inflate(R.layout.order_entry, container, false);
		onBaseCreateViewGuarded(rootView, bundle);
		m_pricePanelHolder = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
		m_buyBlueStatusTint = BaseUIUtil.getAttrColor(rootView, R.attr.buy_blue_statusbar);
		m_sellRedStatusTint = BaseUIUtil.getAttrColor(rootView, R.attr.common_red_statusbar);
		m_buyBlue100 = BaseUIUtil.getAttrColor(rootView, R.attr.buy_blue_100);
		m_sellRed100 = BaseUIUtil.getAttrColor(rootView, R.attr.common_red_100);
		m_buyBg = BaseUIUtil.getAttrColor(rootView, R.attr.buy_blue_background);
		m_twsToolbarTint = BaseUIUtil.getAttrColor(rootView, R.attr.tool_icon_tint_buy_sell);
		View pricePanelView = rootView.findViewById(R.id.pricePanel);
		ContractSelectedParcelable contract = m_contract;
		ContractInfo contractInfo = contract != null ? contract.getContractInfo() : null;
		boolean incompleteWithVdr = isIncompleteWithVdr();
		FragmentActivity activity = getActivity();
		m_pricePanel = new EventPricePanel(activity, pricePanelView, contractInfo, incompleteWithVdr, getRecordOrSnapshot(),
		    isSnapshotRecordEligible());
		// When data is incomplete with VDR, refresh asks for a snapshot and, if that is accepted,
		// updates the panel and chart; otherwise it opens the full chart for the record.
		m_pricePanel.setRefreshClickListener(v -> {
			if (isIncompleteWithVdr()) {
				if (getSubscription().orderSubscriptionHelper.requestSnapshot()) {
					m_pricePanel.onSnapshotRequested();
					if (m_chartPriceSelectFragment != null) {
						m_chartPriceSelectFragment.refreshChart();
					}
				}
			} else {
				ChartLauncher.openChart(getActivity(), m_record);
			}
		});
		m_pricePanel.setDataInfoClickListener(v -> BaseUIUtil.openDataInfo(v.getContext(), m_record.marketDataInfo()));
		ViewGroup scrollView = (ViewGroup) rootView.findViewById(R.id.oe_scroll);
		PricePanelScrollListener scrollListener = new PricePanelScrollListener(pricePanelView, scrollView);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollListener);
		// On recreation a valid order id is put into the restart intent, so a restart reopens the
		// same order.
		if (bundle != null) {
			Long orderId = orderId();
			if (orderId != null && Logger.isValidId(orderId.longValue())) {
				restartIntent().putExtra("zenralio.act.order.orderId", orderId);
			}
		}
		String partitionId = m_orderEditState.partitionId();
		if (StringUtils.isNotEmpty(partitionId)) {
			m_partitionId = partitionId;
		}
		m_creditLabel = rootView.findViewById(R.id.order_entry_credit_label);
		m_debitLabel = rootView.findViewById(R.id.order_entry_debit_label);
		m_lmtPriceEditorHolder = rootView.findViewById(R.id.LmtPriceEditorHolder);
		m_orderButtons = rootView.findViewById(R.id.OrderButtons);
		m_transmitSlider = (TwsSlider) rootView.findViewById(R.id.SliderTransmit);
		m_transmitModifySlider = (TwsSlider) rootView.findViewById(R.id.SliderTransmitModify);
		m_transmitResetModificationsButton = (FloatingActionButton) rootView.findViewById(R.id.ButtonResetModifications);
		BaseUIUtil.setAutomationId(m_transmitResetModificationsButton, null, "TRANSMIT_CANCEL_BTN");
		m_transmitCancelOrderButton = (FloatingActionButton) rootView.findViewById(R.id.ButtonTransmitCancelOrder);
		BaseUIUtil.setAutomationId(m_transmitCancelOrderButton, null, "TRANSMIT_CANCEL_ORDER_BTN");
		m_cancelSlider = (TwsSlider) rootView.findViewById(R.id.SliderCancel);
		m_previewButton = (FloatingActionButton) rootView.findViewById(R.id.ButtonPreview);
		BaseUIUtil.setAutomationId(m_previewButton, null, "PREVIEW_BTN");
		m_muniPreviewButton = (TwsSlider) rootView.findViewById(R.id.MuniPreviewButton);
		m_transmitSlider.setOnSubmitListener(m_sliderListener);
		m_transmitModifySlider.setOnSubmitListener(m_sliderListener);
		m_transmitResetModificationsButton.setOnClickListener(m_buttonListener);
		m_transmitCancelOrderButton.setOnClickListener(m_buttonListener);
		m_cancelSlider.setOnSubmitListener(m_sliderListener);
		m_previewButton.setOnClickListener(m_buttonListener);
		m_muniPreviewButton.setOnSubmitListener(m_sliderListener);
		// OCA secondary orders always use the simplified sliders, whatever the stored preference.
		boolean simplified = PersistentFlags.INSTANCE.isSimplifiedUserInterface() || isOCASecondaryOrder();
		m_transmitSlider.setSimplifiedMode(simplified);
		m_transmitModifySlider.setSimplifiedMode(simplified);
		m_cancelSlider.setSimplifiedMode(simplified);
		m_eventTraderButtons = rootView.findViewById(R.id.EventTraderButtons);
		m_eventTraderOpen = (AdjustableTextView) rootView.findViewById(R.id.EventTraderOpen);
		m_eventTraderOpen.setOnClickListener(v -> openForecastTrader());
		String openText = AndroidResources.getFormattedString(R.string.FORECAST_TRADER_OPEN_AB_, FeaturesHelper.ForecastTrader.label());
		m_eventTraderOpen.setText(openText);
		m_recInvAds = rootView.findViewById(R.id.recurring_investment_ads);
		m_recInvAdsText = (TextView) rootView.findViewById(R.id.recurring_investment_ads_text);
		m_recInvAds.setOnClickListener(v -> openRecurringInvestments());
		m_commissionAndCostImpactContainer = rootView.findViewById(R.id.commission_and_cost_impact_container);
		m_commissionCostsText = (TextView) rootView.findViewById(R.id.commission_costs);
		m_costImpactButton = (Button) rootView.findViewById(R.id.cost_impact);
		// Combo contracts get the legs panel; its content is filled later by updateFromRecordUi.
		if (this.m_contract.getContractInfo().isCombo()) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.combo_legs_holder);
			if (stub != null) {
				stub.setLayoutResource(R.layout.order_entry_legs);
				View legsView = stub.inflate();
				m_legsHeader = new BadgeViewHolder(legsView, R.id.legs_description, R.id.legs_description,
				    AndroidResources.getString(R.string.LEGS_HEADER), m_orderEditState.isLegsExpanded());
				m_comboLegDetails = (LinearLayout) rootView.findViewById(R.id.legs_description);
			}
		}
		inflatePerformanceDetailsIfNeeded(rootView);
		inflateBondDetailsIfNeeded(rootView);
		inflateComparableBondsIfNeeded(rootView);
		initUnderlyingPanelIfNeeded();
		inflateEstimateTotalProfitLossIfNeeded(rootView);
		BaseActivity baseActivity = activity();
		LinearLayout titleView = (LinearLayout) baseActivity.getTwsToolbar().getTitleView();
		if (titleView != null) {
			m_titleViewManager = new OrderTitleViewManager(baseActivity, titleView, m_pricePanelHolder, this.m_contract.getContractInfo().getDescription(),
			    R.drawable.ic_refresh_convertible, isOCASecondaryOrder());
			titleView.setOnClickListener(getSideChangeClickListener());
			syncSideInPricePanelAndTitleView();
			View buttonsPanel = rootView.findViewById(R.id.order_edit_buttons);
			setupToIncreaseOeHeight(buttonsPanel, m_transmitSlider);
			ViewGroup rootLayout = (ViewGroup) rootView.findViewById(R.id.root_layout);
			// hides the buttons panel while the soft keyboard shrinks the root layout
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
				if (getActivity() == null) {
					return;
				}
				// m_initialHeight tracks the tallest root layout height seen. The buttons panel
				// shows while initialHeight <= height * 1.15. For example, with an initial height
				// of 2000, a height of 1800 gives 2070 and the panel shows, while 1200 gives 1380
				// and it hides because the keyboard is up.
				if (m_initialHeight == null || m_initialHeight.intValue() < rootLayout.getHeight()) {
					m_initialHeight = rootLayout.getHeight();
					logger().log(".onCreateViewGuarded initialHeight=" + m_initialHeight, true);
				}
				int height = rootLayout.getHeight();
				boolean showButtonsPanel = m_initialHeight.intValue() <= height * 1.15;
				if (Logger.isVerbose()) {
					logger().log(".onCreateViewGuarded initialHeight=" + m_initialHeight + "; rootLayoutHeight=" + height
					    + " -> showButtonsPanel=" + showButtonsPanel, true);
				}
				if (showButtonsPanel) {
					if (chartTraderShown()) {
						updateChartSize();
					}
					// The visibility change is posted rather than made inside the layout callback;
					// the chart button hides whenever the panel shows.
					buttonsPanel.post(() -> {
						BaseUIUtil.setVisibleOrGone(buttonsPanel, showButtonsPanel);
						if (chartTraderShown()) {
							BaseUIUtil.setVisibleOrGone(m_chartTraderBtn, !showButtonsPanel);
						}
					});
					m_keyboardUp = false;
				} else {
					logger().debug(".onCreateViewGuarded Keyboard up - don't show the submit slider");
					// While the keyboard is up, the chart button shows only when the focused view
					// carries the chart-trader-capable tag, and the price panel collapses once per
					// keyboard appearance.
					BaseUIUtil.setVisibleOrGone(buttonsPanel, showButtonsPanel);
					if (chartTraderShown()) {
						View currentFocus = getActivity().getCurrentFocus();
						BaseUIUtil.setVisibleOrGone(m_chartTraderBtn,
						    currentFocus != null
						    && AndroidResources.getString(R.string.CHART_TRADER_CAPABLE_TAG).equals(currentFocus.getTag()));
					}
					if (baseActivity.getCurrentFocus() != null && !m_keyboardUp) {
						m_pricePanelHolder.setExpanded(false);
						m_keyboardUp = true;
					}
					if (chartTraderShown()) {
						updateChartSize();
					} else {
						BaseUIUtil.setVisibleOrGone(m_chartTraderBtn, false);
					}
				}
			});
			setWatermark();
			FragmentManager supportFragmentManager = baseActivity.getSupportFragmentManager();
			// After recreation, shown manual cancel time dialogs lose their listeners; both tags
			// are looked up and reattached here.
			ManualCancelTimeDialog cancelTimeDialog = (ManualCancelTimeDialog) supportFragmentManager.findFragmentByTag("manualCancelTimeTag");
			if (cancelTimeDialog != null) {
				new ManualCancelTimeHandler(this).attach(cancelTimeDialog);
			}
			ManualCancelTimeDialog cancelAllTimeDialog = (ManualCancelTimeDialog) supportFragmentManager.findFragmentByTag("manualCancelAllTimeTag");
			if (cancelAllTimeDialog != null) {
				setCancelTimeDialogListener(cancelAllTimeDialog, manualCancelAllTimeRunnable(cancelAllTimeDialog));
			}
			String commissionCosts = AndroidResources.getString(R.string.COMMISSION_COSTS);
			// The commission-free text shows the label in the secondary color and the word after
			// it in bold; the preview text colors everything after the label as a link.
			m_commissionFreeSpannable = new SpannableString(commissionCosts + " " + AndroidResources.getString(R.string.FREE));
			m_commissionFreeSpannable.setSpan(new ForegroundColorSpan(BaseUIUtil.getCachedColor(getContext(), R.attr.secondary_text)), 0,
			    commissionCosts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			m_commissionFreeSpannable.setSpan(new StyleSpan(Typeface.BOLD), commissionCosts.length(), m_commissionFreeSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			m_commissionPreviewSpannable = new SpannableString(commissionCosts + " " + AndroidResources.getString(R.string.PREVIEW_TO_ESTIMATE));
			m_commissionPreviewSpannable.setSpan(new ForegroundColorSpan(BaseUIUtil.getLinkColor(getContext())), commissionCosts.length(),
			    m_commissionPreviewSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (AppConfig.instance().allowedFeatures().postTradeLinks()) {
				postTradeLinksRequest();
			}
			BaseOrderActivity subscription = getSubscription();
			if (subscription != null) {
				addOvernightTradingAdIfNeeded(rootView, subscription.getOrderRules());
			}
		}
		return rootView;
	}

	// The clarification logic created in onViewCreatedGuarded is released with the fragment.
	@Override
	public void onDestroyGuarded() {
		super.onDestroyGuarded();
		if (m_contractClarificationLogic != null) {
			m_contractClarificationLogic.destroy();
		}
	}

	// Drops the price panel click listeners and destroys the four sliders, which are all assigned
	// together in onCreateViewGuarded, before the base view teardown.
	@Override
	public void onDestroyViewGuarded() {
		PricePanelViewModel pricePanel = m_pricePanel;
		if (pricePanel != null) {
			pricePanel.setRefreshClickListener(null);
			m_pricePanel.setDataInfoClickListener(null);
		}
		if (m_transmitSlider != null) {
			m_transmitSlider.destroy();
			m_transmitModifySlider.destroy();
			m_cancelSlider.destroy();
			m_muniPreviewButton.destroy();
		}
		super.onDestroyViewGuarded();
	}

	// Handled on the UI thread: a successful validation stages the OCA order, and a failure or
	// null result restores the transmit slider.
	public void onOCAValidationPreviewResult(OrderPreviewRequest.OrderPreviewData result) {
		BaseUIUtil.postOnUi(() -> {
			if (result != null && result.isSuccess()) {
				saveOCAOrder();
			} else {
				OrderEntryDataHolder dataHolder = dataHolder();
				if (dataHolder != null) {
					dataHolder.updateTransmitSlider(m_transmitSlider);
				}
			}
		});
	}

	// Clears the saved preview flag so onPostResumeGuarded does not reopen a preview for the old
	// group.
	public void onOcaGroupChanged() {
		BaseOrderEntryDataHolder dataHolder = m_dataHolder;
		if (dataHolder != null) {
			((OrderEntryDataHolder) dataHolder).onOcaGroupChanged();
		}
		m_orderEditState.setPreviewExpanded(false);
	}

	// The preview button becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
	@Override
	public void onOrderDone(String status) {
		logger().log(".onOrderDone hiding transmitSlider. checkOrderIsDone orderDone, " + status, true);
		m_transmitSlider.setVisibility(View.GONE);
		m_previewButton.setVisibility(View.INVISIBLE);
		m_muniPreviewButton.setVisibility(View.GONE);
		m_cancelSlider.setVisibility(View.GONE);
	}

	// The preview result goes to the holder together with the subscription's preview listener, or
	// null when there is no subscription.
	public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData result) {
		BaseOrderActivity subscription = getSubscription();
		dataHolder().onOrderPreview(result, subscription != null ? subscription.previewListener() : null);
	}

	public void onOrderStatusRequestFailed(String message) {
		OrderUtils.showOrderStatusError(requireActivity(), message);
	}

	// With post-trade allowed and the post-order screen setting on, this screen closes into the
	// post-trade flow. Otherwise the order stays open for editing: side change locks, the saved
	// order data is dropped, the new order id is stored, the modify and cancel sliders take over,
	// and modifications are cleared before checkButtons runs.
	@Override
	public void onOrderSubmitted(Activity activity, Long orderId, String ocaGroupId) {
		if (allowPostTradeExperience() && PersistentFlags.INSTANCE.isShowPostOrderScreen()) {
			startPostTrade(orderId, ocaGroupId);
		} else {
			m_titleViewManager.disableSideChange();
			hideOvernightTradingAd();
			BaseOrderActivity subscription = getSubscription();
			m_orderEditState.setOrderData(null);
			OrderEntryDataHolder dataHolder = dataHolder();
			dataHolder.onOrderSubmitted();
			orderId(orderId);
			checkTransmitCancelSlider();
			dataHolder.clearModifications();
			// Only an edit of a recorded order reloads its values from the subscription's order.
			if (isOrderEditModeWithRecord()) {
				dataHolder.updateFrom(subscription.order());
			}
			checkButtons();
			// The trade push bottom sheet, when enabled, replaces the regular post-submit notice.
			if (FeaturesHelper.instance().isTradePushAdvEnabled()) {
				TradePushAdvBottomSheet.showIfNeeded(TradePushAdvShowPoint.ORDER_EDIT);
			} else {
				OrderDialogs.showPostSubmitNotice(activity, dataHolder.account());
			}
		}
	}

	// A saved expanded preview is reopened once and its flag cleared, so later resumes do not
	// reopen it. A missing control type defaults to NOT_MODIFIED.
	@Override
	public void onPostResumeGuarded() {
		super.onPostResumeGuarded();
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return;
		}
		if (m_orderEditState.isPreviewExpanded()) {
			dataHolder.setPreviewExpanded(true);
			m_orderEditState.setPreviewExpanded(false);
		}
		OrderEntryDataSource.ControlType type = m_orderEditState.controlType();
		dataHolder.setControlType(type == null ? OrderEntryDataSource.ControlType.NOT_MODIFIED : type);
		dataHolder.updateControls();
	}

	// Chart settings dialogs are refreshed and dialog 20 gets the subscription's current exit
	// action; returning true marks the dialog as handled here.
	@Override
	public boolean onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
		super.onPrepareDialog(id, dialog, bundle);
		if (dialog instanceof ChartSettingsDialog) {
			((ChartSettingsDialog) dialog).refresh();
			return true;
		}
		if (id == 20) {
			updateExitDialog();
			return true;
		}
		return false;
	}

	// intValue drops the fraction and a sell makes the value negative: 2.7 on side 'S' becomes -2.
	// Nothing happens without the performance fragment, its subscription or a quantity.
	public void onQuantityChanged(Double quantity) {
		SharedBaseFragment performanceFragment = m_performanceDetailsWebappFragment;
		if (performanceFragment != null) {
			PerformanceSubscription subscription = (PerformanceSubscription) performanceFragment.getSubscription();
			if (subscription != null && quantity != null) {
				char side = side();
				int intValue = quantity.intValue();
				subscription.setQuantity(side == 'S' ? intValue * -1 : intValue);
			}
		}
	}

	// Without a holder the method returns before the base resume runs. In edit mode, side change
	// is locked and the slider binding is posted until after layout.
	@Override
	public void onResumeGuarded() {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder == null) {
			return;
		}
		super.onResumeGuarded();
		if (isEditMode()) {
			m_titleViewManager.disableSideChange();
			checkTransmitCancelSlider();
			m_transmitModifySlider.post(() -> dataHolder.bindModifySlider(m_transmitModifySlider));
		}
		OrderSubscription subscription = getSubscription();
		OrderEntry order = subscription != null ? subscription.order() : null;
		OrderRulesResponse response = subscription != null ? subscription.getOrderRules() : null;
		// Only an existing order that has a record is applied to the holder and checked for
		// completion.
		if (isOrderEditModeWithRecord() && order instanceof OrderEntry.Existing) {
			dataHolder.applyOrder(order);
			checkOrderIsDone();
		}
		dataHolder.updateChildOrders();
		dataHolder.refreshControls();
		// Controls are enabled for a new order once rules have arrived, or for an edit of a
		// recorded order; an edit without a record stays disabled.
		dataHolder.setControlsEnabled(!isEditMode() && response != null || isOrderEditModeWithRecord());
		dataHolder.restoreFocus();
		dataHolder.updateAccountData();
		checkButtons();
		dataHolder.startListening();
		setRecordListener(true);
		setSnapshotListenerIfNeeded();
		if (response != null && m_comparableBondsHeader != null) {
			m_comparableBondsHeader.update(response.getDisplayRule(), m_side);
		}
		updateSnapshotButton();
		updateShowExchangesVisibilityBasedOnSharedPref();
		if (subscription != null) {
			subscription.onFragmentResumed();
		}
	}

	// setSaving(true) runs first and stays set until togglePreview clears it. The same
	// m_orderEditState object is filled with the holder's current flags and the expanded state of
	// each panel (false for panels never inflated), then stored in the bundle with the ad and OCA
	// flags.
	@Override
	public void onSaveInstanceGuarded(Bundle bundle) {
		OrderEntryDataHolder dataHolder = dataHolder();
		dataHolder.setSaving(true);
		onBaseSaveInstanceGuarded(bundle);
		saveOrderDataDirtyFlags();
		m_orderEditState.setControlType(dataHolder.controlType());
		m_orderEditState.setOvernight(dataHolder.isOvernight());
		m_orderEditState.setFractional(dataHolder.isFractional());
		m_orderEditState.setPreviewExpanded(dataHolder.isPreviewExpanded());
		OrderConditionsController cc = dataHolder.conditionsController();
		m_orderEditState.setConditionsExpanded(cc != null && cc.isExpanded());
		BadgeHolderBase legsHeader = m_legsHeader;
		m_orderEditState.setLegsExpanded(legsHeader != null && legsHeader.isExpanded());
		BadgeHolderBase performanceDetailsHeader = m_performanceDetailsHeader;
		m_orderEditState.setPerformanceDetailsExpanded(performanceDetailsHeader != null && performanceDetailsHeader.isExpanded());
		BadgeHolderBase bondDetailsHeader = m_bondDetailsHeader;
		m_orderEditState.setBondDetailsExpanded(bondDetailsHeader != null && bondDetailsHeader.isExpanded());
		BadgeHolderBase bondDescriptionHeader = m_bondDescriptionHeader;
		m_orderEditState.setBondDescriptionExpanded(bondDescriptionHeader != null && bondDescriptionHeader.isExpanded());
		BadgeHolderBase comparableBondsHeader = m_comparableBondsHeader;
		m_orderEditState.setComparableBondsExpanded(comparableBondsHeader != null && comparableBondsHeader.isExpanded());
		m_orderEditState.side(m_side);
		m_orderEditState.eventSide(eventSide());
		m_orderEditState.setPartitionId(m_partitionId);
		m_orderEditState.setCashQuantity(dataHolder.isCashQuantity());
		m_orderEditState.setAdvancedMode(dataHolder.isAdvancedMode());
		m_orderEditState.setChartTraderShown(chartTraderShown());
		m_orderEditState.setTrailingStop(dataHolder.isTrailingStop());
		bundle.putParcelable("zenralio.act.order.edit_state", m_orderEditState);
		bundle.putBoolean(SHARES_AD_SHOWN, m_sharesAdShown);
		bundle.putBoolean(CASH_QTY_AD_SHOWN, m_cashQuantityAdShown);
		bundle.putBoolean(OCA_ORDER_SAVED, m_ocaOrderSaved);
		OrderSubscription subscription = getSubscription();
		if (subscription != null) {
			subscription.onSaveState(getActivity());
		}
	}

	// The slide listener is attached only between onStart and onStop, so a stopped fragment gets
	// no pane callbacks.
	@Override
	public void onStart() {
		super.onStart();
		SlidingPaneLayout slidingPanel = m_slidingPanel;
		if (slidingPanel != null) {
			slidingPanel.setPanelSlideListener(m_chartTraderSlideListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SlidingPaneLayout slidingPanel = m_slidingPanel;
		if (slidingPanel != null) {
			slidingPanel.setPanelSlideListener(null);
		}
	}

	// The subscription must exist before the holder is created around an OrderEditProvider. The
	// chart trader is set up before showChartTrader is called, since that method needs its views.
	// The pane is closed only on a fresh start; a recreated screen keeps its pane position. The
	// subscription is then initialised with the security type, a new-order flag (the opposite of
	// edit mode) and the close-position flag.
	@Override
	public void onViewCreatedGuarded(View view, Bundle bundle) {
		super.onViewCreatedGuarded(view, bundle);
		OrderSubscription subscription = getOrCreateSubscription();
		setAndInitDataHolder(new OrderEntryDataHolder(new OrderEditProvider(this)));
		setRecordListener(true);
		subscription.setSameRecord(getArguments().getBoolean("zenralio.activity.orders.sameRecord", false));
		initOrders();
		LiveOrdersController attachedOrders = subscription.attachedOrders();
		if (attachedOrders != null) {
			initOrdersList(attachedOrders);
		}
		updateOrdersTableHeight();
		setupChartTrader();
		Record record = record();
		showChartTrader(record != null && !record.isEventTrader() && AppConfig.instance().allowedFeatures().chartTrader() && PersistentFlags.INSTANCE.isShowPriceChart());
		if (m_slidingPanel != null && bundle == null) {
			closeRightPanel();
		}
		subscription.init(SecurityType.fromCode(record != null ? record.getSecType() : null), !isEditMode(), m_closePosition);
		m_contractClarificationLogic = new ContractClarificationLogic(view, -1, false, true, this);
		new PrivacyModeSnackbar().showOnFragment(this, view.findViewById(R.id.root_layout));
		OrderUtils.onOrderEntryOpened(requireActivity());
	}

	// The edit screen starts through roRwSwitchLogic(); a detached fragment only logs.
	@Override
	public void openOrderEditActivity(OrderEntry order, Double price) {
		FragmentActivity activity = getActivityIfSafe();
		if (activity != null) {
			Intent startIntent = BaseOrderEditFragment.getStartIntent(activity, order, Boolean.TRUE, price);
			roRwSwitchLogic().launch(startIntent);
		} else {
			logger().err(".openOrderEditActivity: failed due none-safe state");
		}
	}

	// Opens the trading settings for this record's conid exchange, optionally on its preset.
	public void openTradingSettingsActivity(boolean openPreset) {
		TradingSettingsActivity.openSpecificTickerPreset(activity(), record().getConidExch(), openPreset, getTradingSettingsRequestCode());
	}

	public void openTradingSettingsOnDecisionMakerPage() {
		TradingSettingsActivity.openDecisionMaker(activity(), getTradingSettingsRequestCode());
	}

	@Override
	public int overnightBannerLayoutId() {
		return R.layout.order_entry_overnight_banner;
	}

	// Config callbacks may arrive off the UI thread, so they are posted to it.
	@Override
	public void processIbalgoConfig() {
		runOnUiThread(() -> dataHolder().processIbalgoConfig());
	}

	@Override
	public void processIbalgoParameters() {
		runOnUiThread(() -> dataHolder().processIbalgoParameters());
	}

	// Ignored once the activity is gone. Attached-order rules are applied on the calling thread
	// together with any presets error. Main rules get their combo info set up once with the bag
	// flag and are then applied on the UI thread. The comparable bonds panel is refreshed from the
	// subscription's stored rules, not from this response.
	@Override
	public void processOrderRules(OrderRulesResponse response, char side) {
		if (getActivityIfSafe() == null) {
			logger().err(".processOrderRules ignored: activity is missing or dead");
			return;
		}
		OrderRulesType type = response.getRulesType();
		if (OrderRulesType.secondary(type)) {
			logger().log(".processOrderRules Processing secondary order rules!" + type, true);
		}
		OrderEntryDataHolder dataHolder = dataHolder();
		if (OrderRulesType.attached(type)) {
			dataHolder.applyAttachedOrderRules(response);
			dataHolder.refreshControls();
			showPresetsErrorMessageIfNeeded(response.getCurrentRule());
		} else {
			if (!response.comboInfo().isInitialized()) {
				response.comboInfo().init(isBag());
			}
			runOnUiThread(() -> applyOrderRules(dataHolder, response, side, type));
		}
		if (m_comparableBondsHeader != null && getSubscription().getOrderRules() != null) {
			m_comparableBondsHeader.update(getSubscription().getOrderRules().getDisplayRule(), m_side);
		}
	}

	// The rules are applied before defaults, exit prices and dominant prices are layered on, and
	// checkButtons runs once the controls are refreshed. Exit strategy prices default to
	// Double.MAX_VALUE and are passed on unless both are unset.
	private void applyOrderRules(OrderEntryDataHolder dataHolder, OrderRulesResponse response, char side, OrderRulesType type) {
		if (getActivity() != null) {
			dataHolder.applyOrderRules(response, side);
			m_pricePanel.onRulesResponse(response, record(), eventSide());
			updateFromDefaultData(type);
			Intent intent = new Intent();
			intent.putExtras(getArguments());
			Double profitTakerPrice = intent.getDoubleExtra("zenralio.activity.exit.strategy.profit.taker.price",
			    Double.MAX_VALUE);
			Double stopLossPrice = intent.getDoubleExtra("zenralio.activity.exit.strategy.stop.loss.price", Double.MAX_VALUE);
			if (!AppLocale.isUnset(profitTakerPrice) || !AppLocale.isUnset(stopLossPrice)) {
				dataHolder.setExitStrategyPrices(profitTakerPrice, stopLossPrice);
			}
			dataHolder.refreshControls();
			dataHolder.refreshLayout();
			boolean editMode = isEditMode();
			dataHolder.setControlsEnabled(!editMode || isOrderEditModeWithRecord());
			checkButtons();
			applyInitialDominantPriceIfNeeded();
			applyDominantPriceIfNeeded();
			addOvernightTradingAdIfNeeded(getView(), response);
			addCostImpactButtonIfNeeded(response);
			Bundle arguments = getArguments();
			boolean sameRecord = arguments == null || arguments.getBoolean("zenralio.activity.orders.sameRecord", true);
			boolean applyPresets = arguments != null && arguments.getBoolean(APPLY_PRESETS, false);
			// Editing an OCA secondary order on the same record without a preset request restores
			// the saved order data and marks every editor modified, then returns before the preset
			// handling.
			if (isOCASecondaryOrderEdit()) {
				OrderDataParcelable ocaSavedOrderData = m_ocaSavedOrderData;
				if (ocaSavedOrderData != null && sameRecord && !applyPresets) {
					updateFromSavedState(ocaSavedOrderData);
					Iterator iterator = dataHolder.iterator();
					while (iterator.hasNext()) {
						((OrderEditor) iterator.next()).setModified(true);
					}
					return;
				}
			}
			// A preset restart marks every editor modified, then strips the flag from the restart
			// intent and the arguments so a later restart or rules response does not repeat it.
			if (applyPresets) {
				Iterator iterator = dataHolder.iterator();
				while (iterator.hasNext()) {
					((OrderEditor) iterator.next()).setModified(true);
				}
				removePresetsFlag(restartIntent().getExtras());
				removePresetsFlag(arguments);
			}
		} else if (DebugFlags.instance().isEnabled()) {
			Logger.warning(".processOrderRules not executed. Activity is null");
		}
	}

	// Forex and crypto re-apply order rules through the subscription with SIDE_CHANGE; other
	// security types request forced secondary rules of type ORDER_TYPE_CHANGE.
	public void reRequestOrderRulesOnSideChange() {
		SecurityType secType = SecurityType.fromCode(record().getSecType());
		if (SecurityType.FOREX != secType && SecurityType.CRYPTO != secType) {
			requestSecondaryRules(OrderRulesType.ORDER_TYPE_CHANGE, true);
		} else {
			getOrCreateSubscription().applyOrderRules(m_record, m_side, OrderRulesType.SIDE_CHANGE);
		}
	}

	// Clarification is requested only when the record has a crypto label and the order type is not
	// a market type.
	public void requestClarification() {
		String clarificationKey = getRecordOrSnapshot().getCryptoLabel();
		if (StringUtils.isNotEmpty(clarificationKey) && !OrderTypeToken.isMarketType(dataHolder().orderType())) {
			m_contractClarificationLogic.requestClarification(clarificationKey, ContractClarificationOrigin.ORDER, OrderSide.fromChar(side()), dataHolder().accountId(),
			    record().conidEx(), dataHolder().orderSize());
		}
	}

	// Before asking for new rules while editing a saved OCA secondary order, the current
	// take-profit and stop-loss statuses are written into the saved data, so restoring it later
	// keeps them.
	@Override
	public void requestSecondaryRules(OrderRulesType type, boolean force) {
		if (isOCASecondaryOrderEdit() && m_ocaSavedOrderData != null) {
			AttachOrderDisplayStatus takeProfitStatus = dataHolder().takeProfitStatus();
			if (takeProfitStatus != null) {
				m_ocaSavedOrderData.takeProfitStatus(takeProfitStatus.getStatus().name());
			}
			AttachOrderDisplayStatus stopLossStatus = dataHolder().stopLossStatus();
			if (stopLossStatus != null) {
				m_ocaSavedOrderData.stopLossStatus(stopLossStatus.getStatus().name());
			}
		}
		super.requestSecondaryRules(type, force);
	}

	@Override
	public boolean requestSnapshot() {
		return getSubscription().orderSubscriptionHelper.requestSnapshot();
	}

	// Runs on the UI thread and skips the work once the activity is gone.
	@Override
	public void resetSliders() {
		runOnUiThread(() -> {
			if (activity() != null) {
				m_cancelSlider.reset();
				m_transmitModifySlider.reset();
				m_transmitSlider.reset();
			} else if (DebugFlags.instance().isEnabled()) {
				logger().warning(".resetSliders not executed. Activity is null");
			}
		});
	}

	// Uses the record matching the chosen event side when one exists, otherwise the record or
	// snapshot itself.
	@Override
	public Record resolveRecord() {
		Record recordOrSnapshot = getRecordOrSnapshot();
		Record record = OrderUtils.recordForSide(recordOrSnapshot, eventSide());
		return record != null ? record : recordOrSnapshot;
	}

	// The request is staged in the OCA controller, the activity is finished, and m_ocaOrderSaved
	// is set so a recreated screen finishes too. If building the request fails, nothing is staged
	// and the screen stays open with the error shown.
	public void saveOCAOrder() {
		try {
			BaseOrderEntryDataHolder dataHolder = dataHolder();
			OneCancelsAnotherController ocaController = dataHolder != null ? dataHolder.ocaController() : null;
			if (ocaController != null) {
				ocaController.addStagedOrder(createOrderRequest(new OrderRequestFlags(true, true, true, false)));
			}
			finishActivity();
			m_ocaOrderSaved = true;
		} catch (InvalidDataException e) {
			processOcaOrderSaveError(e);
		}
	}

	// New arguments may carry a dominant price; it applies only if the holder already exists, and
	// otherwise applyOrderRules picks it up later.
	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		applyDominantPriceIfNeeded();
	}

	// Runs on the UI thread and is skipped while detached or without a holder.
	public void setBuyingPowerAvailableFunds(BuyingPowerInfo buyingPower) {
		runOnUiThread(() -> {
			OrderEntryDataHolder dataHolder = dataHolder();
			if (dataHolder != null && getActivity() != null) {
				dataHolder.setBuyingPower(buyingPower);
			} else if (DebugFlags.instance().isEnabled()) {
				logger().warning(".setBuyingPowerAvailableFunds not executed. Activity is null");
			}
		});
	}

	public void setFundsOnHold(String value, ComplianceAnnotationInfo fundsOnHold) {
		runOnUiThread(() -> {
			if (dataHolder() != null && getActivity() != null) {
				dataHolder().setFundsOnHold(value, fundsOnHold);
			} else if (DebugFlags.instance().isEnabled()) {
				logger().warning(".setFundsOnHold not executed. Activity is null");
			}
		});
	}

	public void setMessageState(String message) {
		getSubscription().setMessageState(message);
	}

	// Ignored until the holder exists.
	public void setOrderSize(double size) {
		OrderEntryDataHolder dataHolder = dataHolder();
		if (dataHolder != null) {
			dataHolder.setOrderSize(size);
		}
	}

	// Only a limit price set from the chart is also logged to telemetry as touched by the chart
	// trader.
	@Override
	public void setPrice(ChartTraderLinePriceType type, double price) {
		switch (type) {
			case limit:
				getSubscription().touchedBy(OrderEntryTelemetryManager.TouchedBy.Charttrader);
				dataHolder().setLimitPrice(price);
				break;
			case stop:
				dataHolder().setStopPrice(price);
				break;
			case trigger:
				dataHolder().setTriggerPrice(price);
				break;
			case priceCap:
				dataHolder().setPriceCap(price);
				break;
			default:
				break;
		}
	}

	public void setPricePanelVisibility(boolean visible) {
		PricePanelViewModel pricePanel = m_pricePanel;
		if (pricePanel != null) {
			pricePanel.setPanelVisible(visible);
		}
	}

	// Puts all three sliders into their submitted state on the UI thread; checkButtons calls this
	// while the subscription is submitted.
	public void setSlidersSubmitted() {
		runOnUiThread(() -> {
			if (activity() != null) {
				m_cancelSlider.setSubmitted(true);
				m_transmitModifySlider.setSubmitted(true);
				m_transmitSlider.setSubmitted(true);
			} else if (DebugFlags.instance().isEnabled()) {
				logger().warning(".setSlidersSubmitted not executed. Activity is null");
			}
		});
	}

	// Inflated once per view; the panel gets the fragment arguments as contract details and its
	// restored expanded state.
	public void showBondDescriptionIfNeeded() {
		View rootView = rootView();
		if (rootView != null && rootView.findViewById(R.id.bond_description_container) == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(R.id.bond_description_stub);
			if (stub != null) {
				stub.setLayoutResource(R.layout.oe_bond_description);
				View holder = stub.inflate();
				m_bondDescriptionHeader = new BondDescriptionPanel(getChildFragmentManager(),
				    new ContractDetailsData(requireArguments()), holder, R.id.bond_description, R.id.bond_description_container,
				    AndroidResources.getString(R.string.BOND_DESCRIPTION), m_orderEditState.isBondDescriptionExpanded());
			}
		}
	}

	// Ignored when the activity is gone or the chart trader was never set up. A change is posted
	// only when the requested state differs from the current one (or on the first call). The
	// posted runnable applies the pending request, clears it, and then any further posted runnable
	// returns without effect.
	@Override
	public void showChartTrader(boolean show) {
		if (getActivityIfSafe() == null) {
			logger().err(".showChartTrader ignored: activity is missing or dead");
			return;
		}
		if (m_slidingPanelRight != null) {
			Boolean chartTraderShown = m_chartTraderShown;
			if (chartTraderShown == null || chartTraderShown.booleanValue() != show) {
				m_requestedShowChartTrader = show;
				m_slidingPanelRight.post(() -> {
					BaseActivity activity = activity();
					if (activity == null || m_requestedShowChartTrader == null) {
						return;
					}
					deleteAlpha();
					BaseUIUtil.setVisibleOrGone(m_slidingPanelRight, m_requestedShowChartTrader);
					if (m_requestedShowChartTrader) {
						updateStartEndPadding(m_slidingPanel.isOpen() ? 0.0f : 1.0f);
					} else {
						m_slidingPanel.setBackgroundColor(ChartTheme.BACKGROUND);
					}
					// When shown, the toolbar, root layout and placeholder margin make room equal
					// to the slider preview width at their end; hiding sets it back to 0.
					int endPadding = m_requestedShowChartTrader ? AndroidResources.getDimensionPixelSize(R.dimen.oe_slider_preview) : 0;
					updateEndPadding(activity.getTwsToolbar(), endPadding);
					updateEndPadding(findViewById(R.id.root_layout), endPadding);
					View placeholder = m_slidingPanel.findViewById(R.id.transparent_placeholder);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) placeholder.getLayoutParams();
					layoutParams.setMarginEnd(endPadding);
					placeholder.setLayoutParams(layoutParams);
					if (m_chartPriceSelectFragment != null) {
						if (m_requestedShowChartTrader) {
							m_chartPriceSelectFragment.updateSnapshotButton();
						} else {
							m_chartPriceSelectFragment.hideChartSettingsDialog();
						}
					}
					m_chartTraderShown = m_requestedShowChartTrader;
					m_requestedShowChartTrader = null;
					applyAlpha(m_slidingPanel.isOpen() ? 0.0f : 1.0f);
				});
			}
		}
	}

	// Reuses a sheet already in the fragment manager and shows it only if it is not already added.
	public void showFractionalSharesHelpDialog() {
		Fragment fragment = activity().getSupportFragmentManager().findFragmentByTag(FRAC_SHARES_HELP_TAG);
		FracSharesHelpBottomSheet sheet = fragment != null ? (FracSharesHelpBottomSheet) fragment : new FracSharesHelpBottomSheet();
		if (!sheet.isAdded()) {
			sheet.show(activity().getSupportFragmentManager(), FRAC_SHARES_HELP_TAG);
		}
	}

	public void showManualOrderTimeWarningDialog(Account account) {
		getOrCreateSubscription().showManualOrderTimeWarning(account);
	}

	// The sheet gets the contract, the side and whether the order is new. It is shown only if no
	// sheet with its tag is already added and the activity is still available.
	public void showMidPriceHelpDialog() {
		BaseTwsPlatform.runOnUiThread(() -> {
			Bundle bundle = new Bundle();
			bundle.putParcelable("zenralio.contractdetails.data", m_contract);
			bundle.putChar("zenralio.act.contractdetails.orderSide", m_side);
			bundle.putBoolean("zenralio.activity.order.midprice.is.new.order",
			    dataHolder() != null && dataHolder().isNewOrder());
			FragmentActivity activity = getActivityIfSafe();
			if (activity != null) {
				Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(MIDPRICE_HELP_TAG);
				MidPriceHelpBottomSheet sheet = fragment != null ? (MidPriceHelpBottomSheet) fragment : new MidPriceHelpBottomSheet();
				if (!sheet.isAdded()) {
					sheet.setArguments(bundle);
					sheet.show(activity.getSupportFragmentManager(), MIDPRICE_HELP_TAG);
				}
			}
		});
	}

	// With delayed data a tooltip is anchored on the preset error view; otherwise the
	// presets-applied dialog 125 opens.
	public void showPresetInfo() {
		if (isDataDelayed()) {
			Tooltip tooltip = TooltipManager.instance().create(getContext(), TooltipType.PRESET_ERROR_HELP, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			View view = findViewById(R.id.preset_applied_error);
			activity().showTooltip(tooltip, view);
		} else {
			showDialog(125);
		}
	}

	public TransparentSlidingPaneLayout slidingPanel() {
		return m_slidingPanel;
	}

	public void startSearch() {
		invokeFullSearch();
	}

	// The first time, the order subscription takes the chart fragment's subscription; after that,
	// a fragment is handed the stored subscription instead of keeping its own.
	public void syncChartPriceSelectSubscription(ChartPriceSelectFragment fragment) {
		OrderSubscription subscription = getOrCreateSubscription();
		ChartPriceSelectSubscription chartSubscription = subscription.getOrderEditFragmentField();
		if (chartSubscription == null) {
			subscription.setChartPriceSelectSubscription(fragment.getSubscription());
		} else {
			fragment.setSubscription(chartSubscription);
		}
	}

	public void syncPageConfigMenu() {
		BaseActivity activity = activity();
		if (activity != null) {
			activity.baseLogic().refreshConfigMenu();
		}
	}

	// While disconnected the submitted flag is cleared so the sliders can be used again. Otherwise
	// the subscription is told the transmit is starting before the request is built, and a failure
	// to build it is shown as a message.
	@Override
	public void transmitOrder() {
		OrderSubscription subscription = getSubscription();
		if (subscription == null) {
			logger().warning(".transmitOrder failed, no subscription found");
			return;
		}
		if (AppConfig.instance().isConnected()) {
			subscription.onTransmitStarted();
			try {
				subscription.transmit(createOrderRequestForTransmit());
			} catch (InvalidDataException e) {
				subscription.showMessage(e.getMessage());
			}
		} else {
			subscription.setSubmitted(false);
		}
	}

	// The attached orders list is set up and bound only when the controller exists and the
	// subscription reports attached orders.
	public void updateAttachedOrders() {
		OrderSubscription subscription = getOrCreateSubscription();
		LiveOrdersController attachedOrders = subscription.createAttachedOrders(subscription.attachedOrdersKey());
		if (attachedOrders != null && subscription.hasAttachedOrders()) {
			initOrdersList(attachedOrders);
			subscription.bindAttachedOrders(this);
		}
	}

	@Override
	public void updateContactOrders() {
		updateOrdersTableHeight();
	}

	public void updateFractionsAd() {
		runOnUiThread(() -> {
			if (getActivity() != null) {
				dataHolder().updateFractionsAd();
			} else if (DebugFlags.instance().isEnabled()) {
				logger().warning(".updateFractionsAd not executed. Activity is null");
			}
		});
	}

	// Duplicate order data in the arguments is applied once after the defaults and then removed.
	@Override
	public void updateFromDefaultData(OrderRulesType type) {
		super.updateFromDefaultData(type);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey("zenralio.activity.order.data.duplicate")) {
			OrderDataParcelable parcelable = (OrderDataParcelable) arguments.getParcelable("zenralio.activity.order.data.duplicate");
			dataHolder().updateFrom(parcelable);
			arguments.remove("zenralio.activity.order.data.duplicate");
		}
	}

	// For snapshot data, a successful switch of the price panel to snapshot mode also updates the
	// listeners, the subscription and the chart. If the panel does not switch and the update is
	// for the current record, the UI update is skipped; other records go on to update the
	// commission text, the record UI and the holder.
	@Override
	public void updateFromRecordImpl(Record record) {
		super.updateFromRecordImpl(record);
		if (getActivity() != null) {
			if (MktDataAvailability.isSnapshot(record.getMktDataAvailability())) {
				PricePanelViewModel pricePanel = m_pricePanel;
				if (pricePanel != null && pricePanel.switchToSnapshot(true)) {
					setSnapshotListenerIfNeeded();
					getSubscription().onSnapshot();
					if (m_chartPriceSelectFragment != null) {
						m_chartPriceSelectFragment.switchToSnapshotMode();
					}
				} else if (record == record()) {
					return;
				}
			}
			updateCommissionIndicator(record);
			updateFromRecordUi(record);
			OrderEntryDataHolder dataHolder = dataHolder();
			if (dataHolder != null) {
				inflateEstimateTotalProfitLossIfNeeded();
				dataHolder.onRecordUpdated();
			}
		} else if (DebugFlags.instance().isEnabled()) {
			logger().warning(".updateFromRecordImpl not executed. Activity is null");
		}
	}

	// Forecast contracts and records with an event side resync the side display first. The legs
	// come from record(), not the argument, and are adjusted for the side; they are parsed and
	// refilled only when the adjusted string changes, and the count shows only when parsing yields
	// legs. The method ends with checkButtons so the controls match the new record.
	public void updateFromRecordUi(Record record) {
		if (OrderUtils.isForecastContract(record) || record.getEventSide() != null) {
			syncSideInPricePanelAndTitleView();
		}
		RecordViewBinder pricePanel = m_pricePanel;
		if (pricePanel != null) {
			pricePanel.updateFromRecord(record);
		}
		String legsDescription = record().legsDescription();
		if (m_comboLegDetails != null) {
			if (StringUtils.isNotEmpty(legsDescription)) {
				m_comboLegDetails.setVisibility(View.VISIBLE);
				m_legsHeader.setShown(true);
				String sideLegsDescription = LegsUtils.adjustForSide(legsDescription, m_side);
				if (!Logger.equalsSafe(m_lastLegsDescription, sideLegsDescription)) {
					m_lastLegsDescription = sideLegsDescription;
					List legs = LegsDescriptionHelper.parse(sideLegsDescription);
					int size = legs.size();
					if (size > 0) {
						m_legsHeader.showCount(size);
						LegsDescriptionHelper.fill(m_comboLegDetails, legs, m_buyBlue100, m_sellRed100);
					}
				}
			} else {
				m_comboLegDetails.setVisibility(View.GONE);
				m_legsHeader.setShown(false);
			}
		}
		if (m_titleViewManager != null) {
			String title = ContractInfo.titleFor(record);
			if (StringUtils.isNotEmpty(title)) {
				m_titleViewManager.setTitle(title);
			}
		}
		ViewGroup rootView = rootView();
		// Once the bond details panel exists it is updated; before that, a record update may be
		// what first inflates it.
		if (m_bondDetailsHeader != null) {
			m_bondDetailsHeader.updateRecord(record);
		} else if (rootView != null) {
			inflateBondDetailsIfNeeded(rootView);
		}
		if (rootView != null) {
			inflatePerformanceDetailsIfNeeded(rootView);
		}
		updateRecentlyVisited(record);
		if (m_chartPriceSelectFragment != null) {
			m_chartPriceSelectFragment.updateFromRecord(record);
		}
		updateRecurringInvestmentAds(record);
		checkButtons();
	}

	// After the base restore, the trailing stop flag is reapplied from the edit state.
	@Override
	public void updateFromSavedState(OrderDataParcelable parcelable) {
		super.updateFromSavedState(parcelable);
		dataHolder().setTrailingStop(m_orderEditState.isTrailingStop());
	}

	// The ad text is HTML formatted with the record's recurring investment symbol; it is hidden
	// when the record does not qualify.
	@Override
	public void updateRecurringInvestmentAds(Record record) {
		if (showRecurringInvestmentAds(record)) {
			m_recInvAdsText.setText(Html.fromHtml(AndroidResources.getFormattedString(R.string.RI_ORDER_ADS_3, record.recurringInvestmentSymbol()), Html.FROM_HTML_MODE_LEGACY));
			m_recInvAds.setVisibility(View.VISIBLE);
		} else {
			m_recInvAds.setVisibility(View.GONE);
		}
	}

	/**
	 * Legs description string that is set by set request
	 */
	@Override
	public OrderFlagsParcel orderEditState() {
		// Returns the same instance held in m_orderEditState, so changes made through it are what
		// onSaveInstanceGuarded later writes to the bundle.
		return m_orderEditState;
	}

	// Refreshes both snapshot buttons on the UI thread: the price panel's and, when present, the
	// chart fragment's.
	public void updateSnapshotButton() {
		runOnUiThread(() -> {
			PricePanelViewModel pricePanel = m_pricePanel;
			if (pricePanel != null) {
				pricePanel.updateSnapshotButton();
			}
			if (m_chartPriceSelectFragment != null) {
				m_chartPriceSelectFragment.updateSnapshotButton();
			}
		});
	}
}
