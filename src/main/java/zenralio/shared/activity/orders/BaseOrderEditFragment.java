/*
 * Base of an order ticket screen. It turns an order, a record or a contract into the intent that
 * opens the orders activity, reads that intent's extras and any saved state into fields, and then
 * drives a data holder supplied by a subclass through the fragment lifecycle. The hosting
 * BaseOrderActivity, reached through getSubscription, holds the order preview, the order rules,
 * the pending action and the transmit lock. Record updates come in through RecordListener and are
 * applied on the UI thread. On resume the holder gets saved order data or defaults from the rules;
 * on save its data goes back into the bundle and the fragment arguments. The fragment also runs
 * the confirm, cancel and discard dialogs, switches between overnight and regular trading by
 * restarting with a rebuilt intent, and downloads the EU cost report PDF, looking up an error
 * explanation when that download fails.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import account.Account;

import zenralio.activity.base.PageActivity;
import zenralio.activity.contractdetails.ContractDetailsHelper;
import zenralio.activity.orders.OvernightTradingScheduleResponse;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;
import zenralio.shared.ui.AlertDialogFragment;
import zenralio.shared.ui.UnderlyingPricePanel;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.NotificationUtil;
import zenralio.shared.util.SelectContractIntents;
import zenralio.shared.util.TradingUtils;
import zenralio.shared.web.DownloadManagerMediator;
import zenralio.shared.web.OpenDownloadedContentBcastReceiver;

import z8.ILogger;
import strings.StringUtils;

import confirm.ConfirmCancelDialog;

import contract.ContractDetailsBuilder;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import app.contracts.select.ContractSelectedParcelable;

import control.AppConfig;
import control.EventContractData;
import control.FeatureFlags;
import control.MktDataAvailability;
import control.OrderTicketBase;
import control.PositionEventType;
import control.Record;

import dialogs.ClipboardUtil;
import dialogs.ExitDialog;
import dialogs.MessageDialog;

import http.BaseHttpTask;
import http.HttpExecutor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import accountdialog.ActivityLauncher;

import app.resources.AndroidResources;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import oca.OcaManager;

import orders.AttachOrderDisplayStatus;
import orders.CostReportInfo;
import orders.Order;
import orders.OrderEntry;
import orders.OrderCancelCallback;
import orders.OrderConstants;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import orders.OrderTypeToken;

import org.json.JSONObject;

import app.android.ServiceLocator;

import progress.ProgressIndicator;

import recent.RecentItems;

import q7.ExitStrategyController;
import control.RecordListener;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import ssoserver.AppSection;

import platform.MainThread;

import utils.LogSettings;
import utils.Logger;
import utils.PrefixedLogger;
import utils.StringCallback;
import utils.TimerThread;

/**
 * T is the hosting order activity type and H the data holder type. The holder is not created here:
 * it arrives through setAndInitDataHolder, and most methods that use it check for null first.
 */
public abstract class BaseOrderEditFragment<T extends BaseOrderActivity, H extends BaseOrderEntryDataHolder> extends ContractOrdersFragment<T>
        implements RecordListener, ManualCancelTimeHandler.Listener {

    private static final String OCA_REMOVE_DIALOG_TAG = "OCA_REMOVE_DIALOG_TAG";
    private static final String ORDER_CONDITIONS_REMOVE_DIALOG_TAG = "ORDER_CONDITIONS_REMOVE_DIALOG_TAG";

    /**
     * Market data columns the order ticket subscribes to. createFlagHolders builds each
     * subscription's IntFlags from this set.
     */
    protected static final IntFlags FLAGS;
    /**
     * Intent that reopens this ticket, built once in onCreateGuarded. The main order updater
     * writes the submitted order's id into it, and switchOvernightTrading edits its contract
     * extras before restarting.
     */
    private Intent m_restartIntent;

    static {
        FLAGS = new IntFlags(ColumnIds.SYMBOL, ColumnIds.LAST_PRICE, ColumnIds.BID, ColumnIds.ASK, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE, ColumnIds.CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.VOLUME, ColumnIds.HIGH, ColumnIds.LOW, ColumnIds.CLOSE, ColumnIds.OPEN, ColumnIds.MKT_DATA_AVAILABILITY, ColumnIds.CONTRACT_DESCRIPTION, ColumnIds.EXCHANGE, ColumnIds.LAST_SIZE, ColumnIds.POSITION, ColumnIds.AVERAGE_PRICE, ColumnIds.MARKET_VALUE, ColumnIds.UNREALIZED_PNL, ColumnIds.DAILY_PNL, ColumnIds.COMPANY_NAME, ColumnIds.SEC_TYPE, ColumnIds.CONIDEX, ColumnIds.UNDERLYING_CONIDEX, ColumnIds.UNDERLYING_SYMBOL, ColumnIds.TRADING_CLASS, ColumnIds.MULTIPLIER, ColumnIds.EXPIRY, ColumnIds.STRIKE, ColumnIds.RIGHT, ColumnIds.SHORTABLE, ColumnIds.EVENT_SIDE, ColumnIds.TRADING_INELIGIBILITY_REASONS, ColumnIds.FORECAST_DISCLOSURE, ColumnIds.MARK_PRICE, ColumnIds.RECURRING_INVESTMENT_ELIGIBLE);
    }

    /**
     * Downloads the EU cost report PDF. Its receiver reports through m_downloadCallBack and, on
     * failure, first asks the error URL for an explanation.
     */
    protected final EUCostsDownloadManagerMediator m_downloadManagerMediator;
    private final StringCallback m_downloadCallBack;
    protected final PrefixedLogger m_logger;
    /**
     * Posted to the UI thread by updateMainOrderFromOrderData, which onPostResumeGuarded calls on
     * each resume.
     */
    private final Runnable m_mainOrderUpdater;
    /**
     * Finishes the activity. As a NamedRunnable it compares equal by name, so onResumeGuarded can
     * recognise a pending exit action that an earlier fragment instance stored.
     */
    private final Runnable m_exit;
    protected final FullSearchRunnable m_fullSearch;
    private final DialogInterface.OnDismissListener m_dialogDismissListener;
    protected static final String FORCE_SUBMIT_MODE = "force_submit_mode";
    /**
     * ORDER_CANCELER and ORDER_TRANSMITER are the confirm actions of dialogs 12 and 11.
     * TRANSMIT_UNLOCKER is dialog 11's cancel action and releases the transmit lock.
     */
    private final Runnable ORDER_CANCELER;
    private final Runnable ORDER_TRANSMITER;
    private final Runnable TRANSMIT_UNLOCKER;
    /**
     * Forwards records to this fragment's updateFromRecord. It is bound as the listener of the
     * snapshot subscription in setSnapshotListenerIfNeeded, while the main subscription gets the
     * fragment itself in setRecordListener.
     */
    private final RecordListener m_snapshotListenable;
    protected char m_side;
    /**
     * Client-side id of the ticket. It is restored from saved state; failing that it is the OCA
     * child id when editing an OCA secondary order, and otherwise the elapsed-realtime clock as a
     * decimal string.
     */
    protected String m_localOrderId;
    protected Double m_initialDominantPrice;
    protected OrderTypeToken m_initialOrderType;
    protected ContractSelectedParcelable m_contract;
    private ContractDetailsBuilder m_contractDetails;
    protected H m_dataHolder;
    protected Record m_record;
    protected double m_predefinedSize;
    protected String m_origin;
    protected String m_ocaGroupId;
    protected String m_ocaGroupChildOrderId;
    protected OrderDataParcelable m_orderData;
    protected OrderDataParcelable m_ocaSavedOrderData;
    protected String m_comboConidex;
    protected String m_partitionId;
    /**
     * Order id read from the intent, or from saved state when the intent gave 0.
     * setAndInitDataHolder and clearFailedOrderState set it to null so the ticket acts as a new
     * order.
     */
    private Long m_orderId;
    /**
     * Set by the first updateRecentlyVisited call and kept in saved state, so a recreated ticket
     * does not add the contract to recent items a second time.
     */
    private boolean m_addedToRecentItems;
    private static final String SAVED_STATE_ADDED_TO_RECENT = "SAVED_STATE_ADDED_TO_RECENT";
    protected Intent m_intentData;
    protected View m_placeHolder;
    private EventContractData.Side m_eventSide;
    private UnderlyingPricePanel m_underLyingPricePanel;
    /**
     * Handles clicks on the condition-removal dialog (tag 208) and the OCA-removal dialog (tag
     * 216). Only the positive button does anything; cancel and dismiss are ignored.
     */
    private final AlertDialogFragment.OnAlertDialogFragmentListener m_alertDialogListener;
    protected Boolean m_closeSide;
    protected Boolean m_closePosition;
    private static final String SHOW_OVERNIGHT_TRADING_BANNER = "SHOW_OVERNIGHT_TRADING_BANNER";
    /**
     * Ids of overnight banners that must not be shown: closed by the user, closed earlier and
     * persisted, or carried over through the restart intent. showOvernightTradingBanner returns
     * false when the current banner id is in this set.
     */
    private final Set<String> m_showOvernightTradingBanner;
    private OrderAccountData m_predefinedAccountData;
    private ExitDialog m_exitDialog;

    private OvernightBannerController m_overnightController;
    private View m_tradingIneligibilityReasonsContainer;
    private TextView m_tradingIneligibilityReasonsTextView;
    private TextView m_forecastTraderDisclosure;
    public static final String OCA_ORDERS_CHANGE_ACCOUNT_DISCARD_ORDER = "OCA_ORDERS_CHANGE_ACCOUNT_DISCARD_ORDER";

    public static final String MANUAL_CANCEL_TIME_TAG = "manualCancelTimeTag";
    public static final String MANUAL_CANCEL_ALL_TIME_TAG = "manualCancelAllTimeTag";
    private static final String ACCOUNT_NOT_SELECTED_DIALOG_TAG = "ACCOUNT_NOT_SELECTED_DIALOG_TAG";
    public static final String PENDING_OCA_ORDER_LIST_FRAGMENT_TAG = "PENDING_OCA_ORDER_LIST_FRAGMENT_TAG";
    public static final String ALLOCATION_PCT_CHANGE_VALUE_INCORRECT = "ALLOCATION_PCT_CHANGE_VALUE_INCORRECT";
    public static final String YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES = "YOUR_ORDER_QUANTITY_CURRENTLY_CURRENCY_MUST_BE_SHARES";

    /**
     * Opens the ticket for an existing order entry. The order id it carries puts the ticket in
     * edit mode, and the dominant price is then stored under the dominant_price key.
     */
    public static Intent getStartIntent(Context context, OrderEntry order, Boolean sameRecord, Double dominantPrice) {
        Character side = order.side();
        Long orderId = (Long) order.orderId();

        return getStartIntent(context, sameRecord, dominantPrice, getContractData(order), side, orderId, null, order.mktDataAvailability());
    }

    /**
     * Builds the orders activity intent. With an order id, the price goes under dominant_price;
     * without one it goes under initial_dominant_price, which onCreateGuarded reads to choose a
     * limit or a market order type. Origin and market data availability are added only when
     * non-empty, so an empty snapshot string leaves the record's own availability untouched.
     */
    public static Intent getStartIntent(Context context, Boolean sameRecord, Double dominantPrice, ContractSelectedParcelable contractData, Character side, Long orderId, String orderOrigin, String snapShot) {
        Intent startIntent = new Intent(context, ServiceLocator.getActivityRouter().getOrdersActivity());

        startIntent.putExtra("zenralio.contractdetails.data", contractData);
        startIntent.putExtra("zenralio.act.contractdetails.orderSide", side);
        if (orderId != null) {
            startIntent.putExtra("zenralio.act.order.orderId", orderId);
            if (dominantPrice != null) {
                startIntent.putExtra("zenralio.act.order.dominant_price", dominantPrice);
            }
        } else if (dominantPrice != null) {
            startIntent.putExtra("zenralio.act.order.initial_dominant_price", dominantPrice);
        }

        if (sameRecord != null) {
            startIntent.putExtra("zenralio.activity.orders.sameRecord", true);
        }
        if (StringUtils.isNotEmpty(orderOrigin)) {
            startIntent.putExtra("zenralio.act.contractdetails.orderOrigin", orderOrigin);
        }
        if (StringUtils.isNotEmpty(snapShot)) {
            startIntent.putExtra("zenralio.form.quotes.mktDataAvailability", snapShot);
        }

        return startIntent;
    }

    /** The ticket for a new order of the record's contract (a chart's trade action). */
    public static Intent getStartIntent(Context context, Record record, Boolean sameRecord, Double dominantPrice) {
        // Only the conidex, symbol and sec type are known here. No side or order id is passed, so
        // the ticket opens as a new order with the default buy side.
        ContractSelectedParcelable contractData = new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(record.getConidEx())
                .symbol(record.getSymbol())
                .secType(record.getSecType())
                .build());
        return getStartIntent(context, sameRecord, dominantPrice, contractData, null, null, null, record.mktDataAvailability());
    }

    /**
     * Opens the ticket inside an OCA group. A group id with an empty child id makes a new
     * secondary order, while a child id edits that staged order; see isOCASecondaryOrder and the
     * checks beside it.
     */
    public static Intent createIntentForOCAGroupOrder(Activity activity, ContractSelectedParcelable contractData, char side, String ocaGroupID, String childOCAOrderID) {
        Intent startIntent = new Intent(activity, ServiceLocator.getActivityRouter().getOrdersActivity());

        startIntent.putExtra("zenralio.contractdetails.data", contractData);
        startIntent.putExtra("zenralio.act.contractdetails.orderSide", side);

        startIntent.putExtra("zenralio.act.order.oca_group_id", ocaGroupID);
        startIntent.putExtra("zenralio.act.order.oca_child_order_id", childOCAOrderID);

        return startIntent;
    }

    /**
     * Rebuilds the contract extra from the order's own fields. The order's symbol also fills the
     * underlying symbol.
     */
    private static ContractSelectedParcelable getContractData(OrderEntry order) {
        return new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx(order.conidEx()))
                .symbol(order.symbol())
                .secType(order.secType())
                .description(order.description())
                .underlyingSymbol(order.symbol())
                .derivative(order.expiry(), order.strike(), order.right(), order.multiplier())
                .listingExchange(order.listingExchange())
                .build());
    }

    /** A placed order (of the classic ticket's subscription) that is done: filled, cancelled, inactive or rejected. */
    public static boolean isOrderDone(orders.OrderEntry order) {
        return order != null && order.hasStatus() && OrderStatus.orderDone(order.status());
    }

    /**
     * Same rule for an order preview: it must carry an order, and its status must be one that
     * OrderStatus.orderDone accepts.
     */
    public static boolean isOrderDone(OrderPreview order) {
        return order != null && order.hasOrder() && OrderStatus.orderDone(order.status());
    }

    /**
     * Builds the callbacks once per fragment instance. Each one captures this instance, so it only
     * acts on the fragment it was created for.
     */
    public BaseOrderEditFragment() {
        m_addedToRecentItems = false;
        m_showOvernightTradingBanner = new HashSet<>();
        m_logger = new PrefixedLogger(this.getNameForLog());
        // Reports the download result to the progress indicator held in the subscription's quote
        // data. With no subscription or no indicator, the result is dropped.
        m_downloadCallBack = new StringCallback() {
            @Override
            public void fail(String reason) {
                BaseOrderActivity subscription = (BaseOrderActivity) BaseOrderEditFragment.this.getSubscription();
                ProgressIndicator mainPageController = subscription != null ? subscription.getQuoteData() : null;
                if (mainPageController != null) {
                    mainPageController.onFailure();
                }
            }

            @Override
            public void done(Object result) {
                // The result must be a String. handleText does nothing with the text and only
                // marks the progress indicator as succeeded.
                this.handleText((String) result);
            }

            public void handleText(String text) {
                BaseOrderActivity subscription = (BaseOrderActivity) BaseOrderEditFragment.this.getSubscription();
                ProgressIndicator mainPageController = subscription != null ? subscription.getQuoteData() : null;
                if (mainPageController != null) {
                    mainPageController.onSuccess();
                }
            }
        };
        // The host is never silent and looks up the activity at each call, not when the mediator
        // is built. onDownloadStarted does nothing.
        m_downloadManagerMediator = new EUCostsDownloadManagerMediator(new DownloadManagerMediator.Host() {
            @Override
            public Activity getActivity() {
                return BaseOrderEditFragment.this.getActivity();
            }

            @Override
            public boolean isSilent() {
                return false;
            }

            @Override
            public void onDownloadStarted() {
            }
        }, new PrefixedLogger("BaseOrderEditFragment.DownloadManagerMediator"), m_downloadCallBack);
        m_mainOrderUpdater = new Runnable() {
            @Override
            public void run() {
                // Skips the update when the activity is missing or dead, since the posted runnable
                // can run after the fragment has lost it.
                if (BaseOrderEditFragment.this.getActivityIfSafe() == null) {
                    Logger.err("OrderEditFragment.onOrderSubmitted ignored: activity is missing or dead");
                } else {
                    BaseOrderActivity controller = (BaseOrderActivity) BaseOrderEditFragment.this.getSubscription();
                    OrderPreview order = controller != null ? controller.getOrderPreview() : null;
                    // Only a detailed preview that carries an order is applied. Its timestamp
                    // becomes the order id in the arguments, so a recreated fragment reads it back
                    // and opens in edit mode. A placed order also turns force submit mode off.
                    if (order instanceof OrderPreview.OrderDetails && order.hasOrder()) {
                        BaseBundle args = BaseOrderEditFragment.this.requireArguments();
                        args.putLong("zenralio.act.order.orderId", controller.getOrderTimestamp());
                        if (order.isPlaced()) {
                            args.putBoolean("force_submit_mode", false);
                        }

                        // The restart intent gets the same id, so an overnight switch or other
                        // restart reopens this order rather than a blank ticket. The OCA manager
                        // is then reset.
                        BaseOrderEditFragment.this.m_restartIntent.putExtra("zenralio.act.order.orderId", controller.getOrderTimestamp());
                        OcaManager.instance().reset();
                        // The holder is filled from the order before checkOrderIsDone runs, so
                        // markDone and the button state act on this order's data. The holder is
                        // then refreshed, marked as submitted and its views updated.
                        BaseOrderEditFragment.this.m_dataHolder.updateFromOrder(order);
                        BaseOrderEditFragment.this.checkOrderIsDone();
                        BaseOrderEditFragment.this.checkButtons();
                        BaseOrderEditFragment.this.m_dataHolder.refresh();
                        BaseOrderEditFragment.this.m_dataHolder.setSubmitted(true);
                        BaseOrderEditFragment.this.m_dataHolder.updateViews();
                    }
                }
            }
        };
        m_exit = new NamedRunnable("exit") {
            @Override
            public void run() {
                // Result OK tells the caller that an order was sent. An activity that is already
                // finishing is skipped, so finish runs only once.
                Activity activity = BaseOrderEditFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    H orderData = BaseOrderEditFragment.this.dataHolder();
                    if (orderData != null && orderData.isOrderSent()) {
                        activity.setResult(Activity.RESULT_OK);
                    }

                    activity.finish();
                }
            }
        };
        m_fullSearch = new FullSearchRunnable();
        // onPrepareDialog gives this listener to every dialog it prepares. Dismissing that dialog
        // by any button, or by cancel, releases the transmit lock.
        m_dialogDismissListener = (di) -> {
            ((BaseOrderActivity) this.getSubscription()).setTransmitLocked(false);
        };
        // Lambdas, so that clicking a dialog button calls the current cancelOrder and
        // transmitOrder overrides.
        ORDER_CANCELER = () -> {
            this.cancelOrder();
        };
        ORDER_TRANSMITER = () -> {
            this.transmitOrder();
        };

        TRANSMIT_UNLOCKER = () -> ((BaseOrderActivity) this.getSubscription()).setTransmitLocked(false);

        m_snapshotListenable = new RecordListener() {
            @Override
            public void updateFromRecord(Record record) {
                BaseOrderEditFragment.this.updateFromRecord(record);
            }
        };

        m_alertDialogListener = new AlertDialogFragment.OnAlertDialogFragmentListener() {
            @Override
            public void onDialogClick(int dialogTag, DialogInterface dialog, int which) {
                // 208 is the tag set in showOrderConditionsRemoveDialog. Confirming removes every
                // condition from the holder's conditions controller, if there is one.
                if (dialogTag == 208) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        OrderConditionsController controller = BaseOrderEditFragment.this.m_dataHolder.conditionsController();
                        if (controller != null) {
                            controller.removeAllConditions();
                        }
                    }
                } else if (dialogTag == 216) {
                    // 216 is the tag set in showOcaRemoveDialog. Confirming clears the staged
                    // orders of the holder's OCA controller, if there is one.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        OneCancelsAnotherController ordersController = BaseOrderEditFragment.this.m_dataHolder.ocaController();
                        if (ordersController != null) {
                            ordersController.clearStagedOrders();
                        }
                    }
                }
            }

            @Override
            public void onDialogCancel(int requestCode, DialogInterface dialog) {

            }

            @Override
            public void onDialogDismiss(int dialogTag, DialogInterface dialog) {

            }
        };
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The order edit state is restored before the arguments are read, so subclasses already
        // have it when later steps call orderEditState.
        if (savedInstanceState != null) {
            this.initOrderEditState(savedInstanceState);
        }

        // Copies the fragment arguments into an intent so the intent extra readers can be used.
        // This must come before the overnight banner step, which reads the
        // SHOW_OVERNIGHT_TRADING_BANNER extra from this intent.
        this.m_intentData = new Intent();
        this.m_intentData.putExtras(this.getArguments());

        initializeOvernightBannerVisibilityState(savedInstanceState);

        this.m_contract = ContractSelectedParcelable.requireFromIntent(this.m_intentData);
        // A missing side defaults to buy. An explicit unknown side shows an error toast and
        // finishes the activity, leaving the record and the restart intent unset.
        this.m_side = this.m_intentData.getCharExtra("zenralio.act.contractdetails.orderSide", PositionEventType.BUY.getCode());
        if (PositionEventType.UNKNOWN.getCode() == this.m_side) {
            Toast.makeText(this.getContext(), StringIds.invalid_order_side, Toast.LENGTH_LONG).show();
            Activity activity = this.activity();
            if (activity != null) {
                activity.finish();
            }

        } else {
            EventContractData.Side event = null;
            // An event side from the intent is also pushed to the subscription through
            // setEventSide.
            if (this.m_intentData.hasExtra("zenralio.act.contractdetails.orderEventSide")) {
                event = EventContractData.Side.side(this.m_intentData.getStringExtra("zenralio.act.contractdetails.orderEventSide"));
            }

            if (event != null) {
                this.setEventSide(event);
            }

            this.m_record = this.findRecord(this.m_contract);
            this.m_comboConidex = this.m_intentData.getStringExtra("zenralio.activity.order.open.combo.conid");
            // Without the extra, the default Double.MAX_VALUE goes to Logger.isValid. A price it
            // accepts makes the initial order type LIMIT; anything else gives MARKET.
            this.m_initialDominantPrice = this.m_intentData.getDoubleExtra("zenralio.act.order.initial_dominant_price", Double.MAX_VALUE);
            this.m_initialOrderType = Logger.isValid(this.m_initialDominantPrice) ? OrderTypeToken.LIMIT : OrderTypeToken.MARKET;
            // A non-empty availability from the intent replaces the record's, for example the one
            // getStartIntent copied from the order entry or the record.
            String snapshotMode = this.m_intentData.getStringExtra("zenralio.form.quotes.mktDataAvailability");
            if (StringUtils.isNotEmpty(snapshotMode)) {
                this.m_record.setMktDataAvailability(snapshotMode);
            }
            // Built last, after the hidden-banner set has been filled, so the restart carries
            // those ids.
            this.m_restartIntent = this.createIntentForRestart();
        }
    }

    /**
     * Merges three sources into the hidden-banner set: the saved array, the banners persisted as
     * closed, and the array carried by the restart intent. Being a set, an id that appears in more
     * than one source is kept once.
     */
    private void initializeOvernightBannerVisibilityState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String[] array = savedInstanceState.getStringArray("SHOW_OVERNIGHT_TRADING_BANNER");
            if (array != null) {
                this.m_showOvernightTradingBanner.addAll(Arrays.asList(array));
            }
        }

        // 221 and 222 are the ids that overnightTradingBannerId returns for OVERNIGHT and
        // OVERNIGHT_PLUS_DAY validity. closeOvernightTradingBanner persists them when persist is
        // true.
        final String promotionOvernightTradingId = String.valueOf(221);
        if (ServiceLocator.getPersistentStore().isBannerClosed(promotionOvernightTradingId)) {
            this.m_showOvernightTradingBanner.add(promotionOvernightTradingId);
        }
        final String bannerOvernightTradingId = String.valueOf(222);
        if (ServiceLocator.getPersistentStore().isBannerClosed(bannerOvernightTradingId)) {
            this.m_showOvernightTradingBanner.add(bannerOvernightTradingId);
        }
        if (m_intentData != null && m_intentData.hasExtra(SHOW_OVERNIGHT_TRADING_BANNER)) {
            String[] showOvernightTradingBanners = m_intentData.getStringArrayExtra(SHOW_OVERNIGHT_TRADING_BANNER);
            if (showOvernightTradingBanners != null) {
                m_showOvernightTradingBanner.addAll(Arrays.asList(showOvernightTradingBanners));
            }
        }
    }

    /**
     * Starts the manual cancel timer for the holder's account, with this fragment as the handler's
     * listener. With no holder, nothing starts.
     */
    public void cancelOrder() {
        ManualCancelTimeHandler handler = new ManualCancelTimeHandler(this);
        H holder = this.dataHolder();
        if (holder != null) {
            handler.start(holder.account());
        }
    }

    public EUCostsDownloadManagerMediator downloadManagerMediator() {
        return this.m_downloadManagerMediator;
    }

    @Override
    public abstract void updateContactOrders();

    /**
     * Begins the subscription's order check once the cancel is under way. This requires a
     * subscription.
     */
    @Override
    public void cancelStarted() {
        ((BaseOrderActivity) this.getSubscription()).startOrderCheck();
    }

    /**
     * The subscription's order editor processes the cancel request.
     */
    @Override
    public OrderCancelCallback cancelOrderProcessor() {
        return ((BaseOrderActivity) this.getSubscription()).getOrderEditor();
    }

    public String orderOrigin() {
        return this.m_origin;
    }

    @Override
    public Long orderId() {
        return this.m_orderId;
    }

    public void orderId(Long orderId) {
        this.m_orderId = orderId;
    }

    public String localOrderId() {
        return this.m_localOrderId;
    }

    public Record record() {
        return this.m_record;
    }

    /**
     * The base class has no separate record to resolve and returns null.
     */
    public Record resolveRecord() {
        return null;
    }

    /**
     * A record with no active sec type falls back to its conidex's combo flag; otherwise only the
     * BAG code counts. With no record, the ticket is not a bag.
     */
    public boolean isBag() {
        OrderTicketBase recordR = this.record();

        if (recordR == null) {
            return false;
        }

        String conid = recordR.getActiveSecType();
        if (StringUtils.isEmpty(conid)) {
            return recordR.getConidEx().isCombo();
        } else {
            return SecurityType.BAG.getCode().equals(conid);
        }
    }

    public abstract boolean isEventContract();

    /**
     * True when the record's data availability is indicative only. This is what switches the
     * ticket to a snapshot record (isSnapshotRecordEligible, getRecordOrSnapshot). It requires a
     * record.
     */
    public boolean isIncompleteWithVdr() {
        return MktDataAvailability.isIndicativeOnly(this.record().getMktDataAvailability());
    }

    /**
     * Edit mode, plus a subscription whose preview carries an order.
     */
    public boolean isOrderEditModeWithRecord() {
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        return subscription != null && subscription.getOrderPreview() != null && subscription.getOrderPreview().hasOrder() && this.isEditMode();
    }

    public RecordListener snapshotListenable() {
        return this.m_snapshotListenable;
    }

    public boolean isSnapshotRecordEligible() {
        return this.isIncompleteWithVdr();
    }

    /**
     * OCA checks: an empty group id means not OCA; a group id with an empty child id is a new
     * secondary order; both set means editing that child.
     */
    public boolean isNewOCASecondaryOrder() {
        return this.isOCASecondaryOrder() && StringUtils.isEmpty(this.m_ocaGroupChildOrderId);
    }

    public boolean isOCASecondaryOrder() {
        return !StringUtils.isEmpty(this.m_ocaGroupId);
    }

    public boolean isOCASecondaryOrderEdit() {
        return this.isOCASecondaryOrder() && !StringUtils.isEmpty(this.m_ocaGroupChildOrderId);
    }

    public String partitionId() {
        return this.m_partitionId;
    }

    public abstract AlertDialog createOvernightTradingSwitchDialog(Bundle args);

    public boolean isOvernight() {
        // Overnight when the trading conidex of the contract details read in
        // onBaseCreateViewGuarded is overnight. It is false before those details exist.
        return this.m_contractDetails != null && this.m_contractDetails.tradingConidEx().isOvernight();
    }

    public void hideAndSuppressOvernightTradingAd() {
        // Marks id 201 as suppressed through ClipboardUtil, then hides the ad.
        ClipboardUtil.setSuppressed(201);
        this.hideOvernightTradingAd();
    }

    public OrderAccountData predefinedAccountData() {
        return this.m_predefinedAccountData;
    }

    public char side() {
        return this.m_side;
    }

    public EventContractData.Side eventSide() {
        return this.m_eventSide;
    }

    /**
     * Keeps the subscription's order side in step with the fragment's event side when a
     * subscription exists.
     */
    public void setEventSide(EventContractData.Side side) {
        this.m_eventSide = side;
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        if (subscription != null) {
            subscription.setOrderSide(side);
        }

    }

    /**
     * Takes the record's event side only when none is set yet, so a side from the intent or from
     * saved state wins.
     */
    public EventContractData.Side initEventSide(Record record) {
        EventContractData.Side recordSide = record != null ? record.getEventSide() : null;
        if (this.m_eventSide == null && recordSide != null) {
            this.setEventSide(recordSide);
        }

        return this.m_eventSide;
    }

    public H dataHolder() {
        return this.m_dataHolder;
    }

    /**
     * Runs on the main thread, posting itself there when called from elsewhere. The restart intent
     * is preferred; without one, the activity's own intent is started again with a new counter
     * value from PageActivity.nextId. The old activity is finished before the new one starts.
     */
    public void restartActivityWithRestartIntent() {
        Runnable runnable = () -> {
            final Activity activity = this.getActivity();
            if (activity != null) {
                final Intent intent = this.restartIntent();
                if (intent != null) {
                    activity.finish();
                    activity.startActivity(intent);
                } else {
                    final Intent lastIntent = activity.getIntent();
                    lastIntent.putExtra("zenralio.intent.counter", PageActivity.nextId());
                    activity.finish();
                    this.startActivity(lastIntent);
                }
            } else if (LogSettings.instance().isVerbose()) {
                this.logger().warning(".restartActivityWithRestartIntent not executed. Activity is null");
            }

        };
        if (MainThread.isMainThread()) {
            runnable.run();
        } else {
            this.runOnUiThread(runnable);
        }

    }

    /**
     * New orders only refresh the buttons here. Defaults reach the holder later, in
     * onPostResumeGuarded.
     */
    public void initWithNewOrderMode() {
        this.checkButtons();
    }

    public void initWithOrderEditMode() {
        this.m_dataHolder.initEditMode();
    }

    public void initWithEventType() {
    }

    public void initWithOrderSide(char orderSide) {
        this.m_dataHolder.initSide(orderSide);
    }

    /**
     * Only for indicative-only data. When the subscription returns no contract, a snapshot
     * ExitStrategyController with the snapshot listener is bound to it.
     */
    public void setSnapshotListenerIfNeeded() {
        if (this.isSnapshotRecordEligible()) {
            Object contract = ((BaseOrderActivity) this.getOrCreateSubscription()).createContract();
            if (contract == null) {
                IntFlags flags = this.createFlagHolders();
                ((BaseOrderActivity) this.getSubscription()).bindContract(new ExitStrategyController(this.m_snapshotListenable, flags));
            }
        }

    }

    /**
     * Snapshot of the record's conidex from the app config, used instead of m_record while the
     * data is indicative only. It requires a record.
     */
    public Record getSnapshotRecord() {
        return AppConfig.instance().snapshotRecord(this.m_record.getConidEx());
    }

    /**
     * A null action means exit. The action is stored both as the subscription's pending action and
     * on the exit dialog, whose yes button runs the subscription's pending action at click time.
     * m_exitDialog exists only between onViewCreatedGuarded and onDestroyViewGuarded.
     */
    public void updateExitDialogAction(Runnable action) {
        if (action == null) {
            action = this.m_exit;
        }

        BaseOrderActivity controller = (BaseOrderActivity) this.getSubscription();
        if (controller != null) {
            controller.setPendingAction(action);
        }

        this.m_exitDialog.setAction(action);
    }

    public void openForecastTrader() {
        // Passes the order timestamp as the order parameter of the app section.
        // getOrCreateSubscription makes sure a subscription exists before the timestamp is read.
        AppSection launchParams = AppSection.create();
        Map<String, String> appParams = Collections.singletonMap("order", ((BaseOrderActivity) this.getOrCreateSubscription()).getOrderTimestamp().toString());
        launchParams.withParams(appParams);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ActivityLauncher.launch(activity, launchParams);
        } else {
            this.logger().err("openForecastTrader. Can't open SSO action. Activity is null");
        }

    }

    /**
     * Read from the arguments; false when there are no arguments.
     */
    public boolean isInOcaSecondaryOrderEditMode() {
        BaseBundle data = this.getArguments();
        if (data == null) {
            return false;
        } else {
            return data.getBoolean("zenralio.activity.intent.is_in_oca_secondary_order_edit_mode", false);
        }
    }

    /**
     * Needs an order account. Opening the page also turns the recurring investment ad off for
     * good.
     */
    public void openRecurringInvestments() {
        Account orderAccount = ((BaseOrderEntryDataHolder) this.dataHolder()).account();
        if (orderAccount != null) {
            PersistentSettings.INSTANCE.setRecurringInvestmentAdEnabled(false);
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                RecurringInvestmentManager.open(activity, this.record().getConidEx().conid(), orderAccount.accountId());
            } else {
                this.logger().err("createOrModifyRecurringInvestment. Can't open SSO action. Activity is null");
            }
        }

    }

    public abstract void updateRecurringInvestmentAds(Record record);

    /**
     * No ads in restricted mode. An ad still enabled while active plans exist is switched off
     * permanently and not shown. Otherwise it needs the setting on, an eligible record, a holder
     * with an eligible account, and the manager not loading.
     */
    public boolean showRecurringInvestmentAds(Record record) {
        if (FeatureFlags.isRestrictedMode()) {
            return false;
        } else {
            boolean recurringInvestmentsEnabled = PersistentSettings.INSTANCE.isRecurringInvestmentAdEnabled();
            if (recurringInvestmentsEnabled && RecurringInvestmentManager.instance().activePlanCount() > 0) {
                PersistentSettings.INSTANCE.setRecurringInvestmentAdEnabled(false);
                return false;
            } else {
                return recurringInvestmentsEnabled && record.isRecurringInvestmentEligible() && this.m_dataHolder != null && RecurringInvestmentManager.instance().isEligible(this.m_dataHolder.account()) && !RecurringInvestmentManager.instance().isLoading();
            }
        }
    }

    /**
     * Saves one dirty flag per holder item, in index order, into the edit state. Requires a holder
     * whenever the state exists; restoreOrderDataDirtyFlagsIfNeeded reads the flags back.
     */
    public void saveOrderDataDirtyFlags() {
        BaseOrderParcel state = this.orderEditState();
        if (state != null) {
            BaseOrderEntryDataHolder holder = this.dataHolder();
            boolean[] flags = new boolean[holder.size()];

            for (int i = 0; i < holder.size(); ++i) {
                flags[i] = holder.get(i).isDirty();
            }

            state.setDirtyFlags(flags);
        }

    }

    /**
     * ORs each saved flag into the current one, so an item is dirty if it was dirty before
     * recreation or is dirty now; saved true with current false gives true. It assumes the array
     * has an entry for each holder item. The flags are cleared afterwards, so they apply only
     * once.
     */
    public void restoreOrderDataDirtyFlagsIfNeeded() {
        BaseOrderParcel state = this.orderEditState();
        if (state != null) {
            boolean[] flags = state.dirtyFlags();
            BaseOrderEntryDataHolder holder = this.dataHolder();
            if (flags != null && holder != null) {
                for (int i = 0; i < holder.size(); ++i) {
                    OrderEntryItem data = holder.get(i);
                    data.setDirty(data.isDirty() || flags[i]);
                    data.refresh();
                }

                state.setDirtyFlags((boolean[]) null);
            }

        }
    }

    /**
     * Order data as the holder builds it for the given context, for example SAVE_STATE in
     * onBaseSaveInstanceGuarded.
     */
    public OrderDataParcelable getOrderData(OrderDataParcelable.ParcelableContext context) {
        return this.dataHolder().orderData(context);
    }

    /**
     * Applies the defaults from the subscription's preview, with the flag true and the given rules
     * type, then shows the presets error if the rules carry one.
     */
    public void updateFromDefaultData(OrderRulesType type) {
        this.m_dataHolder.updateFromDefaults(((BaseOrderActivity) this.getSubscription()).getOrderPreview(), true, type);
        this.showPresetsErrorMessageIfNeeded();
    }

    public void updateFromDefaultData() {
        this.updateFromDefaultData((OrderRulesType) null);
    }

    /**
     * Rules of type ON_RESUME never show the message. A missing cost report shows nothing either.
     */
    public void showPresetsErrorMessageIfNeeded() {
        OrderRulesResponse rules = ((BaseOrderActivity) this.getSubscription()).getOrderRules();
        CostReportInfo costReport = rules != null ? rules.getCostReportInfo() : null;
        if (costReport != null && rules.getRulesType() != OrderRulesType.ON_RESUME) {
            this.showPresetsErrorMessageIfNeeded(costReport);
        }

    }

    /**
     * Only a new ticket that is not in OCA secondary edit mode, and only with a non-empty message.
     * Dialog 124 receives the message as ERROR_MESSAGE.
     */
    public void showPresetsErrorMessageIfNeeded(CostReportInfo payload) {
        String message = payload != null ? payload.errorMessage() : null;
        if (StringUtils.isNotEmpty(message) && !this.isEditMode() && !this.isInOcaSecondaryOrderEditMode()) {
            Bundle args = new Bundle();
            args.putString("ERROR_MESSAGE", message);
            this.showDialog(124, args);
        }

    }

    public boolean isCloseSide() {
        return this.m_closeSide;
    }

    public boolean isClosePosition() {
        return this.m_closePosition;
    }

    /**
     * Builds dialogs by tag. A tag not listed here, or one whose dialog comes out null (tag 20
     * once the view is gone), is passed to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int dialogTag, Bundle args, Activity activity) {
        Dialog dialog = null;
        switch (dialogTag) {
            case 11:
                // Transmit confirmation: yes transmits, and the cancel action releases the
                // transmit lock.
                dialog = BaseUIUtil.createDialogRes(this.getContext(), StringIds.transmit_order_confirmation, this.ORDER_TRANSMITER, TRANSMIT_UNLOCKER);
                dialog.setCancelable(true);
                break;
            case 12:
                // With the flag on, the locked ConfirmCancelDialog; otherwise a yes/no dialog
                // whose no does nothing.
                if (FeatureFlags.useLockedCancelDialog()) {
                    Runnable locked = this.ORDER_CANCELER;
                    dialog = new ConfirmCancelDialog(activity, 12, locked);
                } else {
                    dialog = BaseUIUtil.createDialogWithMessage(this.getActivity(), AndroidResources.getString(StringIds.cancel_order_confirmation), StringIds.yes, StringIds.no, this.ORDER_CANCELER, (Runnable) null);
                }
                break;
            case 13:
                dialog = ((BaseOrderActivity) this.getSubscription()).createErrorDialog();
                break;
            case 16:
                dialog = ((BaseOrderActivity) this.getSubscription()).createErrorDialog();
                break;
            case 20:
                dialog = this.m_exitDialog;
                break;
            case 124:
                dialog = InvalidPresetsDialog.create(activity, args);
                break;
            case 165:
                // Price magnifier message filled with the currency and the magnifier from the
                // args. Only an OK button is shown.
                String currency = args.getString("zenralio.order.rule.trading.currency");
                String priceMagnifier = args.getString("zenralio.order.rule.price.magnifier");
                String formattedMessage = AndroidResources.getFormattedString(StringIds.price_magnifier_message, new Object[]{currency, priceMagnifier});
                MessageDialog blockingDialog = new MessageDialog(activity, 165, null, null, formattedMessage);
                blockingDialog.setNegativeButton(null, null);
                blockingDialog.setPositiveButton(AndroidResources.getString(StringIds.ok), null);
                dialog = blockingDialog;
                break;
            case 200:
                // Last case, so it needs no break.
                dialog = this.createOvernightTradingSwitchDialog(args);
        }

        if (dialog == null) {
            dialog = super.onCreateDialog(dialogTag, args, activity);
        }

        return dialog;
    }

    /**
     * Reads the status from the subscription's order preview, which must exist whenever there is a
     * subscription.
     */
    public void checkOrderIsDone() {
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        if (subscription != null) {
            String orderStatusId = subscription.getOrderPreview().status();
            this.checkOrderIsDone(orderStatusId);
        }

    }

    /**
     * A done status marks the holder done and calls onOrderDone. Outside restricted mode, a
     * cancelled status also schedules the exit runnable on the UI thread 2000 ms later, which
     * closes the ticket.
     */
    public void checkOrderIsDone(String orderStatusID) {
        if (OrderStatus.orderDone(orderStatusID)) {
            this.m_dataHolder.markDone();
            this.onOrderDone(orderStatusID);
        }
        if (!FeatureFlags.isRestrictedMode()) {
            if (OrderStatus.CANCELLED.getId().equals(orderStatusID)) {
                TimerThread.scheduleOnce("SelfDestructor", 2000L, () -> {
                    this.runOnUiThread(this.m_exit);
                });
            }
        }

    }

    public void checkButtons() {
    }

    public boolean allowPostTradeExperience() {
        return AppConfig.instance().features().allowPostTradeExperience();
    }

    /**
     * Shown once: if a fragment already sits under OCA_REMOVE_DIALOG_TAG, no second one is added.
     * Tag 216 sends the answer to m_alertDialogListener.
     */
    public void showOcaRemoveDialog() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setOnAlertDialogFragmentListener(m_alertDialogListener);
        fragment.setArguments(AlertDialogFragment.createFragmentBundle(216, AndroidResources.getString(StringIds.oca_remove_title), AndroidResources.getString(StringIds.oca_remove_message), AndroidResources.getString(StringIds.oca_remove_confirm), AndroidResources.getString(StringIds.cancel), true));
        FragmentManager fragmentManager = this.activity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(OCA_REMOVE_DIALOG_TAG) == null) {
            fragment.show(fragmentManager, OCA_REMOVE_DIALOG_TAG);
        }
    }

    /**
     * Plain notice with only an OK button. It has no listener, so the click changes nothing.
     */
    public void showAccountNotSelectedDialog() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(AlertDialogFragment.createFragmentBundle(209, null, AndroidResources.getString(StringIds.account_not_selected), AndroidResources.getString(StringIds.ok), null));
        FragmentManager fragmentManager = this.activity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(ACCOUNT_NOT_SELECTED_DIALOG_TAG) == null) {
            fragment.show(fragmentManager, ACCOUNT_NOT_SELECTED_DIALOG_TAG);
        }
    }

    /**
     * Tag 208 sends a confirmation to the listener, which then removes all conditions. Like the
     * OCA dialog, it is shown at most once at a time.
     */
    public void showOrderConditionsRemoveDialog() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setOnAlertDialogFragmentListener(m_alertDialogListener);
        fragment.setArguments(AlertDialogFragment.createFragmentBundle(208, AndroidResources.getString(StringIds.order_conditions_remove_title), AndroidResources.getString(StringIds.order_conditions_remove_message), AndroidResources.getString(StringIds.order_conditions_remove_confirm), AndroidResources.getString(StringIds.cancel), true));
        FragmentManager fragmentManager = this.activity().getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(ORDER_CONDITIONS_REMOVE_DIALOG_TAG) == null) {
            fragment.show(fragmentManager, ORDER_CONDITIONS_REMOVE_DIALOG_TAG);
        }

    }

    /**
     * Negative action: releases the transmit lock and resets the sliders.
     */
    @Override
    public Runnable negativeCalBack() {
        Runnable runnable = () -> {
            ((BaseOrderActivity) this.getSubscription()).setTransmitLocked(false);
            this.resetSliders();
        };

        return runnable;
    }

    public abstract void resetSliders();

    /**
     * Keeps the request text that led to a download, so failure messages can quote it.
     */
    public class EUCostsDownloadManagerMediator extends DownloadManagerMediator {
        public String originalRequest;

        public EUCostsDownloadManagerMediator(DownloadManagerMediator.Host parent, ILogger parentLogger, StringCallback callback) {
            super(parent, parentLogger, callback);
        }

        public final String getOriginalRequest() {
            // A null or empty request reads as ABSENT in messages.
            return !StringUtils.isNotEmpty(this.originalRequest) ? "ABSENT" : this.originalRequest;
        }

        @Override
        public String listenerName() {
            return "DownloadFileListener";
        }

        @Override
        public BroadcastReceiver createReceiver(long idDownload) {
            // One receiver per download id, reporting to the fragment's callback and logger.
            return new ExtraActionsOnFailContentBcastReceiver(idDownload, BaseOrderEditFragment.this.m_downloadCallBack, BaseOrderEditFragment.this.m_logger);
        }

        /**
         * Stores the request, then starts a PDF download, passing null for the two strings and 0
         * for the length.
         */
        public void downloadFile(String url, String originalRequest) {
            this.originalRequest = originalRequest;
            this.onDownloadStart(url, (String) null, (String) null, "application/pdf", 0L);
        }

        public class ExtraActionsOnFailContentBcastReceiver extends OpenDownloadedContentBcastReceiver {
            public ExtraActionsOnFailContentBcastReceiver(long idDownload, StringCallback callback, ILogger parentLogger) {
                super(idDownload, callback, parentLogger);
            }

            // Before showing the failure, tries to fetch the error explanation from the service.
            @Override
            public void showFailure(Context context, String title, String message) {
                // The error URL comes from the mediator, and the request asks for JSON. In both
                // outcomes the failed download's context and title are reused, and the message is
                // replaced.
                String errorUrl = EUCostsDownloadManagerMediator.this.errorUrl();
                if (StringUtils.isNotEmpty(errorUrl)) {
                    HttpExecutor executor = HttpExecutor.instance();
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("User-Agent", "Mozilla/5.0");
                    HttpExecutor.instance().execute(new BaseHttpTask(executor, errorUrl, (String) null, headers, (String) null), new StringCallback() {
                        @Override
                        public void done(Object obj) {
                            this.handleBytes((byte[]) obj);
                        }

                        public void handleBytes(byte[] bytes) {
                            // The reply body is decoded as UTF-8 and shown with the original
                            // request appended.
                            String result = new String(bytes, StandardCharsets.UTF_8);
                            ExtraActionsOnFailContentBcastReceiver.super.showFailure(context, title, result + "Original data in request: " + EUCostsDownloadManagerMediator.this.getOriginalRequest());
                        }

                        @Override
                        public void fail(String text) {
                            // If the explanation cannot be fetched, the failure reason is shown
                            // instead, again with the original request.
                            ExtraActionsOnFailContentBcastReceiver.super.showFailure(context, title, "Can't download error report. Reason: " + text + "Original data in request: " + EUCostsDownloadManagerMediator.this.getOriginalRequest());
                        }
                    });
                } else {
                    // No error URL: the original message is shown with a note that no explanation
                    // was requested.
                    super.showFailure(context, title, message + " Error explanation was not request from service. URL is empty. Original data in request: " + EUCostsDownloadManagerMediator.this.getOriginalRequest());
                }

            }

            @Override
            public String getLogTag() {
                return "ExtraActionsOnFailContentBcastReceiver";
            }
        }
    }

    /**
     * Runnable with a name. Equality goes by name, so two instances with the same name match, for
     * example the exit runnables of two fragment instances.
     */
    public abstract static class NamedRunnable implements Runnable {
        public final String name;

        public NamedRunnable(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            } else if (!(other instanceof NamedRunnable)) {
                return false;
            } else {
                return StringUtils.stringsEqual(((NamedRunnable) other).name, this.name);
            }
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public class FullSearchRunnable extends NamedRunnable {
        public String searchQuery;

        public FullSearchRunnable() {
            super("full_search");
        }

        public void setSearchQuery(String msg) {
            this.searchQuery = msg;
        }

        @Override
        public void run() {
            // Only B and S are passed on. Any other side, such as an unknown code, searches as a
            // buy.
            char cp = BaseOrderEditFragment.this.m_side;
            if (cp != 'B' && cp != 'S') {
                cp = 'B';
            }

            // Skipped when getActivityIfSafe gives no activity. The search opens in
            // multiple-selection mode with the stored query.
            FragmentActivity activity = BaseOrderEditFragment.this.getActivityIfSafe();
            if (activity != null) {
                Intent intent = SelectContractIntents.createOrderIntent(activity, cp, this.searchQuery, true, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
                BaseOrderEditFragment.this.startActivity(intent);
            }

        }
    }

    /**
     * Copies the ticket's arguments, key by key, into an intent for the same activity class, with
     * sameRecord set and a fresh counter. It needs an attached activity. Missing numbers fall back
     * to defaults: the order id to 0, which reopens the ticket as a new order, and the size to 0.
     */
    public Intent createIntentForRestart() {
        Intent intent = new Intent(this.getContext(), this.getActivity().getClass());
        Bundle args = new Bundle(this.getArguments());
        intent.putExtra("zenralio.intent.counter", PageActivity.nextId());
        intent.putExtra("zenralio.contractdetails.data", (ContractSelectedParcelable)args.getParcelable("zenralio.contractdetails.data"));
        intent.putExtra("zenralio.contractdetails.data.previous", (ContractSelectedParcelable)args.getParcelable("zenralio.contractdetails.data.previous"));
        intent.putExtra("zenralio.act.contractdetails.orderSize", args.getDouble("zenralio.act.contractdetails.orderSize"));
        intent.putExtra("zenralio.act.contractdetails.orderSide", args.getChar("zenralio.act.contractdetails.orderSide"));
        if(args.containsKey("zenralio.act.contractdetails.orderEventSide")) {
            intent.putExtra("zenralio.act.contractdetails.orderEventSide", args.getString("zenralio.act.contractdetails.orderEventSide"));
        }
        intent.putExtra("zenralio.act.contractdetails.orderClose", args.getBoolean("zenralio.act.contractdetails.orderClose"));
        intent.putExtra("zenralio.activity.orders.sameRecord", true);
        intent.putExtra("zenralio.form.quotes.mktDataAvailability", args.getString("zenralio.form.quotes.mktDataAvailability"));
        intent.putExtra("zenralio.act.contractdetails.orderOrigin", args.getString("zenralio.act.contractdetails.orderOrigin"));
        intent.putExtra("zenralio.act.order.orderId", args.getLong("zenralio.act.order.orderId", 0L));
        intent.putExtra("zenralio.act.order.oca_group_id", args.getString("zenralio.act.order.oca_group_id"));
        intent.putExtra("zenralio.act.order.oca_child_order_id", args.getString("zenralio.act.order.oca_child_order_id"));
        intent.putExtra("zenralio.act.order.account.data", args.getSerializable("zenralio.act.order.account.data"));
        String comboConid = args.getString("zenralio.activity.order.open.combo.conid");
        if (StringUtils.isNotEmpty(comboConid)) {
            intent.putExtra("zenralio.activity.order.open.combo.conid", comboConid);
        }

        String partitionId = args.getString("zenralio.pportfolio.partition.id");
        if (StringUtils.isNotEmpty(partitionId)) {
            intent.putExtra("zenralio.pportfolio.partition.id", partitionId);
        }

        // Carries the hidden banner ids so the restarted ticket keeps those banners closed.
        intent.putExtra(SHOW_OVERNIGHT_TRADING_BANNER, m_showOvernightTradingBanner.toArray(new String[0]));

        return intent;
    }

    public Intent restartIntent() {
        return m_restartIntent;
    }

    /**
     * The underlying panel is for derivatives. It is not shown while using a snapshot, without a
     * record, or for stocks and indices, and it needs an underlying key. An option with an
     * underlying key shows it; a stock never does.
     */
    private boolean showUnderlyingSection() {
        if (this.isSnapshotRecordEligible()) {
            return false;
        }
        Record recordOrSnapshot = this.getRecordOrSnapshot();
        if (recordOrSnapshot == null) {
            return false;
        }
        SecurityType secType = SecurityType.fromCode(recordOrSnapshot.getActiveSecType());
        return !SecurityType.isStock(secType) && !SecurityType.isIndex(secType) && StringUtils.isNotEmpty(TradingUtils.underlyingKey(recordOrSnapshot));
    }

    /**
     * Created once. When the subscription already has a record for the order, the panel is filled
     * from it straight away.
     */
    public void initUnderlyingPanelIfNeeded() {
        if (m_underLyingPricePanel == null && this.showUnderlyingSection()) {
            m_underLyingPricePanel = this.createUnderlyingPanel();
            BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
            Record underlyinRecord = subscription != null ? subscription.getRecordForOrder() : null;
            if (underlyinRecord != null && m_underLyingPricePanel != null) {
                m_underLyingPricePanel.updateFromRecord(underlyinRecord);
            }
        }
    }

    public Record getRecordOrSnapshot() {
        if (isSnapshotRecordEligible()) {
            return getSnapshotRecord();
        } else {
            return m_record;
        }
    }

    /**
     * Posted to the UI thread, and ignored until the panel exists.
     */
    public void updateUiFromUnderlyingRecord(final Record record) {
        runOnUiThread(() -> {
            if (m_underLyingPricePanel != null) {
                m_underLyingPricePanel.updateFromRecord(record);
            }
        });
    }

    /**
     * Posted to the UI thread and dropped if the fragment state was already saved, so no view
     * changes happen after onSaveInstanceState.
     */
    @Override
    public void updateFromRecord(final Record record) {
        runOnUiThread(() -> {
            if (!isStateSaved()) {
                updateFromRecordImpl(record);
            }
        });
    }

    public void updateFromRecordImpl(Record record) {
        // The reasons box shows only when the helper reports ineligibility and the record gives a
        // reasons array; in every other case it is hidden.
        if(ContractDetailsHelper.hasTradingIneligibility(record)) {
            String[] statuses = record.getTradingIneligibilityReasons();
            if(statuses != null) {
                m_tradingIneligibilityReasonsContainer.setVisibility(View.VISIBLE);
                m_tradingIneligibilityReasonsTextView.setText(ContractDetailsHelper.formatReasons(statuses));
            }
            else {
                m_tradingIneligibilityReasonsContainer.setVisibility(View.GONE);
            }
        }
        else {
            m_tradingIneligibilityReasonsContainer.setVisibility(View.GONE);
        }
        // When the contract is missing or has no symbol, and the record has one, the contract is
        // rebuilt from the record and the replacement is logged.
        if ((m_contract == null || StringUtils.isEmpty(m_contract.getContractInfo().symbol())
                || StringUtils.isEmpty(m_contract.getContractInfo().symbol()))
                && StringUtils.isNotEmpty(record.getSymbol())) {
            final ContractSelectedParcelable oldContract = m_contract;
            m_contract = ContractSelectedParcelable.fromRecord(record);
            m_logger.warning(String.format("Replaced contract data '%s' by '%s'", oldContract, m_contract));
        }

        // With an underlying key, the panel is set up if needed and the subscription is asked to
        // refresh the underlying record.
        Record recordOrSnapshot = getRecordOrSnapshot();
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        if (recordOrSnapshot != null && subscription != null) {
            String underlyingPriceAvailability = TradingUtils.underlyingKey(recordOrSnapshot);
            if (StringUtils.isNotEmpty(underlyingPriceAvailability)) {
                initUnderlyingPanelIfNeeded();
                subscription.updateUnderlyingRecord();
            }
        }
        // The disclosure text's visibility follows the record's forecast disclosure.
        BaseUIUtil.updateVisibility(m_forecastTraderDisclosure, record.getForecastDisclosure());
    }

    /**
     * Adds the contract to recent items only once per ticket, including across recreation.
     */
    public void updateRecentlyVisited(Record record) {
        if(!m_addedToRecentItems) {
            RecentItems.add(getActivity(), record.getConidEx(), SecurityType.fromCode(record.getActiveSecType()));
            m_addedToRecentItems = true;
        }
    }

    @Override
    public void onResumeGuarded() {
        BaseOrderActivity controller = (BaseOrderActivity) this.getSubscription();
        OrderRulesResponse orderRules = null;
        if (controller != null) {
            orderRules = controller.getOrderRules();
        }

        // Rules already held by the subscription are applied once. A holder that already has rules
        // keeps them.
        if (orderRules != null && !this.m_dataHolder.hasOrderRules()) {
            this.m_dataHolder.applyOrderRules(orderRules, this.m_side);
        }

        Bundle arguments = this.getArguments();
        // Order data not restored in onBaseCreateViewGuarded is taken from the arguments, where
        // onBaseSaveInstanceGuarded also writes it.
        if (this.m_orderData == null && arguments != null) {
            this.m_orderData = (OrderDataParcelable) arguments.getParcelable("zenralio.act.order.orderData");
        }

        if (controller != null) {
            // A pending action equal to exit or full search is swapped for this fragment's own
            // instance, so running it acts on this fragment rather than the one that stored it.
            // The exit dialog then gets that action.
            Runnable pendingAction = controller.getPendingAction();
            if (StringUtils.equals(pendingAction, m_exit)) {
                controller.setPendingAction(m_exit);
            } else if (StringUtils.equals(pendingAction, this.m_fullSearch)) {
                controller.setPendingAction(this.m_fullSearch);
            }

            this.updateExitDialogAction(controller.getPendingAction());
        }

        // Refreshes recurring investment data, which showRecurringInvestmentAds reads.
        RecurringInvestmentManager.instance().refresh(this.requireContext());
    }

    /**
     * Resume order: holder resume, then saved data or defaults, then dirty flags, the main order
     * update and the buttons.
     */
    @Override
    public void onPostResumeGuarded() {
        super.onPostResumeGuarded();
        H holder = this.dataHolder();
        // Nothing to resume until setAndInitDataHolder has supplied a holder.
        if (holder == null) {
            return;
        }

        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        OrderRulesResponse response = subscription != null ? subscription.getOrderRules() : null;
        holder.resume();
        // Saved order data wins and is used only once. Defaults apply only to a new order (no id),
        // when rules exist and the subscription has not restored an order. Dirty flags are
        // restored after either path.
        if (m_orderData != null) {
            updateFromSavedState(m_orderData);
            m_orderData = null;
        } else if (m_orderId == null && response != null && !subscription.isOrderRestored()) {
            updateFromDefaultData();
        }

        restoreOrderDataDirtyFlagsIfNeeded();
        updateMainOrderFromOrderData();
        checkButtons();
    }

    @Override
    public void onDestroyViewGuarded() {
        // The exit dialog loses its action and reference before the view goes.
        // updateExitDialogAction must not run after this point.
        if (this.m_exitDialog != null) {
            this.m_exitDialog.setAction(null);
            this.m_exitDialog = null;
        }
        super.onDestroyViewGuarded();
        H holder = this.dataHolder();
        // Holder cleanup happens after the superclass.
        if (holder != null) {
            holder.destroy();
        }
    }

    /**
     * Posts the main order updater to the UI thread.
     */
    public void updateMainOrderFromOrderData() {
        this.runOnUiThread(this.m_mainOrderUpdater);
    }

    @Override
    public void storagePermissionsChanged(boolean state) {
        super.storagePermissionsChanged(state);
        // A granted storage permission resumes the waiting download. If a cost report preview was
        // held back for that permission, the request is posted again through BaseTwsPlatform.
        if (state) {
            m_downloadManagerMediator.resumeDownload();
            BaseOrderActivity controller = (BaseOrderActivity) this.getSubscription();
            if (controller != null && controller.getRefreshRequired()) {
                BaseTwsPlatform.post(this::requestOrderPreviewWithIbkrEuCostReport);
            }

        }
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Every dialog prepared here releases the transmit lock when it is dismissed.
        dialog.setOnDismissListener(this.m_dialogDismissListener);
        return super.onPrepareDialog(id, dialog, args);
    }

    /**
     * With an eligible holder and a banner that is not hidden, the subscription starts watching
     * the schedule. Otherwise the banner is updated at once, without a schedule.
     */
    public void requestOvernightTradingSchedule() {
        H holder = dataHolder();
        if (holder != null) {
            if (holder.isOvernightEligible() && this.showOvernightTradingBanner()) {
                BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
                if (subscription != null) {
                    subscription.initScheduleWatcher();
                }
            } else {
                this.showOvernightBannerIfNeeded();
            }

        }
    }

    /**
     * An empty id means the current banner. The id joins the hidden set; with persist it is also
     * stored as closed, so later tickets hide it too (initializeOvernightBannerVisibilityState).
     */
    public void closeOvernightTradingBanner(String bannerId, boolean persist) {
        if (StringUtils.isEmpty(bannerId)) {
            bannerId = this.overnightTradingBannerId();
        }
        if (StringUtils.isNotEmpty(bannerId)) {
            this.m_showOvernightTradingBanner.add(bannerId);
            if (persist) {
                ServiceLocator.getPersistentStore().closeBanner(bannerId);
            }
        }
    }

    /**
     * Shown unless the current banner id is hidden. With no id, such as a validity that is neither
     * overnight type, it reports true.
     */
    public boolean showOvernightTradingBanner() {
        String id = this.overnightTradingBannerId();
        return StringUtils.isEmpty(id) || !this.m_showOvernightTradingBanner.contains(id);
    }

    /**
     * Banner id by validity: OVERNIGHT gives 221, OVERNIGHT_PLUS_DAY gives 222, and anything else,
     * or no holder, gives null.
     */
    public String overnightTradingBannerId() {
        BaseOrderEntryDataHolder holder = this.m_dataHolder;
        OrderConstants validityType = holder != null ? holder.validityType() : null;
        if (StringUtils.equals(validityType, OrderConstants.OVERNIGHT)) {
            return String.valueOf(221);
        } else {
            return StringUtils.equals(validityType, OrderConstants.OVERNIGHT_PLUS_DAY) ? String.valueOf(222) : null;
        }
    }

    public void showOvernightBannerIfNeeded() {
        this.inflateOvernightBannerIfNeeded(this.rootView());
    }

    /**
     * The schedule is fetched only for an eligible holder whose banner is not hidden; otherwise it
     * stays null. The stub is inflated once, when a schedule, a non-zero layout id and a root view
     * all exist. Later calls only update the controller, passing null when no schedule was
     * fetched.
     */
    public void inflateOvernightBannerIfNeeded(View rootView) {
        H holder = this.dataHolder();
        OvernightTradingScheduleResponse overnightTradingSchedule = null;
        if (holder != null && holder.isOvernightEligible() && this.showOvernightTradingBanner()) {
            BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
            if (subscription != null) {
                overnightTradingSchedule = subscription.getSchedule();
            }
        }
        int bannerLayoutId = overnightBannerLayoutId();
        if (overnightTradingSchedule != null && !StringUtils.isZero(bannerLayoutId) && this.m_overnightController == null && rootView != null) {
            ViewStub bannerName = (ViewStub) rootView.findViewById(ViewIds.overnight_banner_stub);
            bannerName.setLayoutResource(bannerLayoutId);
            this.m_overnightController = new OvernightBannerController(bannerName.inflate(), this);
        }

        if (this.m_overnightController != null) {
            this.m_overnightController.update(overnightTradingSchedule);
        }

    }

    public void inflateEstimateTotalProfitLossIfNeeded() {
    }

    /**
     * Restarts only when the quote's overnight state differs from the request: overnight with
     * enable true changes nothing, while not overnight with enable true restarts. Current and
     * previous contracts swap places, so switching back restores the exact earlier contract. With
     * no previous contract, one on the same conid with the OVERNIGHT or SMART exchange is built.
     * sameRecord is set to false for the restart.
     */
    public void switchOvernightTrading(boolean enable) {
        Intent intent = this.restartIntent();
        if (intent != null) {
            intent.putExtra("zenralio.activity.orders.sameRecord", false);
            intent.putExtra(SHOW_OVERNIGHT_TRADING_BANNER, m_showOvernightTradingBanner.toArray(new String[0]));
            ContractSelectedParcelable currentContract = (ContractSelectedParcelable)intent.getParcelableExtra("zenralio.contractdetails.data");
            ConidEx quoteConid = currentContract.getQuote();
            if (quoteConid.isOvernight() ^ enable) {
                Parcelable previousContract = intent.getParcelableExtra("zenralio.contractdetails.data.previous");
                if (previousContract != null) {
                    intent.putExtra("zenralio.contractdetails.data", previousContract);
                    intent.putExtra("zenralio.contractdetails.data.previous", currentContract);
                } else {
                    ConidEx quote = new ConidEx(quoteConid.conid(), enable ? "OVERNIGHT" : "SMART");
                    ContractDetailsBuilder details = ContractDetailsBuilder.ContractDetailsRequest.from(currentContract.getQuoteItem())
                            .conidEx(quote)
                            .listingExchange(enable ? "OVERNIGHT" : null)
                            .exchange(!enable ? null : "OVERNIGHT")
                            .build();
                    intent.putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(details));
                    intent.putExtra("zenralio.contractdetails.data.previous", currentContract);
                }

                this.restartActivityWithRestartIntent();
            }
        }
    }

    /**
     * Entry point for the holder. Submitted is cleared first. Edit mode is chosen only with an
     * order id and isEditMode; otherwise the id is cleared and the ticket starts as a new order.
     * orderEditState must be non-null here.
     */
    public void setAndInitDataHolder(H dataHolder) {
        this.m_dataHolder = dataHolder;
        this.m_dataHolder.setSubmitted(false);
        if (!StringUtils.isNull(this.m_orderId) && this.isEditMode()) {
            this.initWithOrderEditMode();
        } else {
            this.orderId((Long)null);
            this.initWithNewOrderMode();
        }

        BaseOrderParcel state = this.orderEditState();
        // A side from saved state (non-zero) overrides the intent's side, and a saved event side
        // likewise replaces the current one.
        char side = state.side();
        if (side != 0) {
            this.m_side = side;
        }

        EventContractData.Side eventSide = state.eventSide();
        if (eventSide != null) {
            this.setEventSide(eventSide);
        }

        this.m_logger.log(" (for " + this.m_contract.getContractInfo().toString() + "). Side: " + this.m_side, true);
        // Event contracts are initialised by event type. Other tickets initialise the side only
        // for B or S.
        if (this.isEventContract()) {
            this.initWithEventType();
        } else if (this.m_side == 'B' || this.m_side == 'S') {
            this.initWithOrderSide(this.m_side);
        }

        if (this.m_dataHolder != null) {
            this.m_dataHolder.setFragment(this);
        }

    }

    /**
     * With drillDown, an existing subscription contract is kept. Otherwise a new
     * ExitStrategyController with this fragment as listener is set. A subscription is required.
     */
    public void setRecordListener(boolean drillDown) {
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        if (!drillDown || subscription.getContract() == null) {
            IntFlags flags = this.createFlagHolders();
            subscription.setContract(new ExitStrategyController(this, flags));
        }
    }

    /**
     * New IntFlags built from FLAGS; subclasses can override this to change the columns.
     */
    public IntFlags createFlagHolders() {
        return new IntFlags(FLAGS);
    }

    /**
     * Record built from the contract data.
     */
    public Record findRecord(ContractSelectedParcelable contract) {
        return contract.toRecord();
    }

    /**
     * True when the record's availability matches DELAYED. It requires a record.
     */
    public boolean isDataDelayed() {
        return MktDataAvailability.DELAYED.matches(this.m_record.getMktDataAvailability());
    }

    public ContractDetailsBuilder contractDetails() {
        return this.m_contractDetails;
    }

    public boolean isEditMode() {
        // 0 is the "no order id" the intent and saved state give for a new order.
        return this.m_orderId != null && this.m_orderId != 0L && !Logger.isUnset((long)this.m_orderId);
    }

    /**
     * Not in edit mode, contract details present, and either the contract is not overnight yet or
     * a previous contract exists to switch back to.
     */
    public boolean allowOvernightTradingSwitch() {
        ContractDetailsBuilder data = this.contractDetails();
        Bundle args = this.getArguments();

        return !this.isEditMode() && data != null && args != null && (!data.conidEx().isOvernight() || args.getParcelable("zenralio.contractdetails.data.previous") != null);
    }

    public int bottomPanelExtraPadding() {
        return 0;
    }

    /**
     * Switches at once when there is no holder, no unsaved change, or dialog 200 is suppressed.
     * Otherwise it asks first with dialog 200.
     */
    public void switchToOvernightTrading() {
        ContractDetailsBuilder data = this.contractDetails();
        if (data != null && !data.conidEx().isOvernight() && this.allowOvernightTradingSwitch()) {
            H holder = this.dataHolder();
            if (holder == null || !holder.hasUnsavedChanges() || ClipboardUtil.isSuppressed(200)) {
                this.switchOvernightTrading(true);
            } else {
                Bundle dialogData = new Bundle();
                dialogData.putBoolean("zenralio.act.order.overnight_trading_enable_or_disable", true);
                this.showDialog(200, dialogData);
            }

        }
    }

    /** The listener that sizes the place holder, and the panel it listens on (one at a time). */
    private android.view.ViewTreeObserver.OnGlobalLayoutListener m_oeHeightListener;
    private View m_oeHeightPanel;

    /**
     * Needs the place holder. The listener runs on every layout pass but resizes only when the
     * height changed, so a pass that measures the same height requests no new layout.
     */
    public void setupToIncreaseOeHeight(View orderEntryPanel, View leftColumn) {
        if (this.m_placeHolder != null) {
            // A panel set up again (its buttons inflated anew) replaces the earlier listener: two
            // listeners measuring different columns would resize the place holder back and forth.
            if (m_oeHeightPanel != null) {
                m_oeHeightPanel.getViewTreeObserver().removeOnGlobalLayoutListener(m_oeHeightListener);
            }
            m_oeHeightPanel = orderEntryPanel;
            orderEntryPanel.getViewTreeObserver().addOnGlobalLayoutListener(m_oeHeightListener = () -> {
                // Example: panel top 200, bottom 1000, left column top 120 and padding 0 give 800
                // - 120 = 680.
                int height = orderEntryPanel.getBottom() - orderEntryPanel.getTop() - leftColumn.getTop() + this.bottomPanelExtraPadding();
                if (this.m_placeHolder.getLayoutParams().height != height) {
                    this.m_placeHolder.getLayoutParams().height = height;
                    this.m_placeHolder.requestLayout();
                }

            });
        }

    }

    public abstract UnderlyingPricePanel createUnderlyingPanel();

    public abstract void initOrderEditState(Bundle restoredInstanceState);

    public abstract void processOrderRules(OrderRulesResponse orderRulesResponse, char side);

    public abstract void onOrderSubmitted(Activity activity, Long orderId, String message);

    public abstract void onOrderDone(String orderStatusId);

    public abstract void processIbalgoParameters();

    public abstract void processIbalgoConfig();

    /**
     * A validation error is shown as a message state. Otherwise refresh-required is set before
     * asking for storage permission. If no request is needed, the flag is cleared and the preview
     * requested now; if not, the flag stays set for storagePermissionsChanged to act on later.
     */
    public void requestOrderPreviewWithIbkrEuCostReport() {
        BaseOrderActivity subscription = (BaseOrderActivity) this.locateSubscription();
        if (subscription != null) {
            H holder = this.dataHolder();
            String errorMessage = holder != null ? holder.validateForPreview() : null;
            if (StringUtils.isNotEmpty(errorMessage)) {
                subscription.setMessageState(errorMessage);
            } else {
                subscription.setRefreshRequired(true);
                if (!NotificationUtil.requestStoragePermissionIfNeeded(this.activity())) {
                    subscription.setRefreshRequired(false);
                    subscription.requestOrderPreviewWithIbkrEuCostReport();
                } else {
                    Logger.err("BaseOrderEditFragment.requestOrderPreviewWithIbkrEuCostReport: no external storage permission");
                }
            }
        } else {
            Logger.err("BaseOrderEditFragment: failed to request Order Preview for IBKR EU Cost Report since no order subscription available.");
        }

    }

    public abstract int overnightBannerLayoutId();

    public abstract void addOvernightTradingAdIfNeeded(View rootView, OrderRulesResponse orderRulesResponse);

    /**
     * Requires a connection, an order in the subscription's preview, and a status that allows
     * cancellation.
     */
    @Override
    public boolean cancelIsAllowed() {
        return AppConfig.instance().isConnected() && ((BaseOrderActivity) this.getSubscription()).getOrderPreview().hasOrder() && OrderStatus.cancellationAllowed(((BaseOrderActivity) this.getSubscription()).getOrderPreview().status());
    }

    /**
     * A ticket that already had a local id gets a fresh one from the clock. The order id is
     * cleared so the ticket acts as a new order.
     */
    public void clearFailedOrderState() {
        if (this.m_localOrderId != null) {
            this.m_localOrderId = Long.toString(SystemClock.elapsedRealtime());
        }

        this.orderId((Long)null);
    }

    /**
     * Sends the holder's secondary rules request, when it builds one, to the subscription as order
     * rules.
     */
    public void requestSecondaryRules(OrderRulesType rulesType, boolean secondary) {
        H holder = this.dataHolder();
        JSONObject rules = holder != null ? holder.secondaryRulesRequest(rulesType, secondary) : null;
        if (rules != null) {
            ((OrderSubscriptionLogic) this.getOrCreateSubscription()).onOrderRules(rulesType, rules);
        }

    }

    /**
     * Marks the subscription as navigating away. Unsaved changes show the discard dialog with the
     * action pending; otherwise the action runs at once.
     */
    public void navigateAway(Runnable action) {
        BaseOrderActivity subscription = (BaseOrderActivity) this.getSubscription();
        if (subscription != null) {
            subscription.setNavigatingAway(true);
        }
        H holder = this.dataHolder();
        if (holder != null && holder.hasUnsavedChanges()) {
            this.updateExitDialogAction(action);
            this.m_exitDialog.display();
        } else {
            action.run();
        }
    }

    public void navigateAway() {
        this.navigateAway(this.m_exit);
    }

    @Override
    public DialogInterface.OnDismissListener dialogDismissListener() {
        return this.m_dialogDismissListener;
    }

    public abstract BaseOrderParcel orderEditState();

    @Override
    public abstract FragmentActivity activity();

    public abstract String getNameForLog();

    public void updateFromSavedState(OrderDataParcelable orderDataParcelable) {
        this.m_dataHolder.restoreFromSavedState(orderDataParcelable);
    }

    public abstract void transmitOrder();

    public abstract void hideOvernightTradingAd();

    /**
     * Reads the edit state parcel. A missing one is logged and returned as null.
     */
    public <E extends BaseOrderParcel> E restoreOrderEditState(Bundle restoredInstanceState) {
        BaseOrderParcel state = (BaseOrderParcel) restoredInstanceState.getParcelable("zenralio.act.order.edit_state");
        if (state == null) {
            Logger.err(this.getClass().getSimpleName() + ".onCreateGuarded zenralio.act.order.edit_state was not found in bundle");
        }

        return (E) state;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);

        // Discard dialog: yes runs the subscription's pending action at click time, and no does
        // nothing.
        this.m_exitDialog = new ExitDialog(getActivity(), 20) {
            private void runPendingAction() {
                BaseOrderActivity subscription = (BaseOrderActivity) BaseOrderEditFragment.this.getSubscription();
                Runnable pendingAction = subscription != null ? subscription.getPendingAction() : null;
                if (pendingAction != null) {
                    pendingAction.run();
                }

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                this.setMessage(StringIds.discard_order_changes);
                this.setNegativeButton(AndroidResources.getString(StringIds.no), (Runnable)null);
                this.setPositiveButton(AndroidResources.getString(StringIds.yes), () -> {
                    this.runPendingAction();
                });
                super.onCreate(savedInstanceState);
            }
        };
        m_tradingIneligibilityReasonsContainer = view.findViewById(ViewIds.trading_ineligibility_reasons_container);
        m_tradingIneligibilityReasonsTextView = (TextView) view.findViewById(ViewIds.trading_ineligibility_reasons_text);
        // Dialogs restored by the fragment manager after recreation get the listener again here,
        // since it is not part of their arguments.
        Fragment fragment = this.activity().getSupportFragmentManager().findFragmentByTag(ORDER_CONDITIONS_REMOVE_DIALOG_TAG);
        if (fragment != null) {
            ((AlertDialogFragment) fragment).setOnAlertDialogFragmentListener(m_alertDialogListener);
        }
        fragment = this.activity().getSupportFragmentManager().findFragmentByTag(OCA_REMOVE_DIALOG_TAG);
        if (fragment != null) {
            ((AlertDialogFragment) fragment).setOnAlertDialogFragmentListener(m_alertDialogListener);
        }

        // Optional view; links are applied only when the layout has it.
        m_forecastTraderDisclosure = (TextView) view.findViewById(ViewIds.forecast_trader_disclosure);
        if(m_forecastTraderDisclosure != null) {
            TradingUtils.applyLinks(m_forecastTraderDisclosure);
        }
    }

    public void onBaseCreateViewGuarded(View rootView, Bundle savedInstanceState) {
        // Reads the launch extras into fields; without an intent, every value keeps its default.
        // The size is stored as an absolute value, so -100 becomes 100.
        this.m_contractDetails = this.m_contract != null ? this.m_contract.getQuoteItem() : null;
        this.m_predefinedSize = this.m_intentData != null ? Math.abs(this.m_intentData.getDoubleExtra("zenralio.act.contractdetails.orderSize", 0.0D)) : 0.0D;
        this.m_closePosition = this.m_intentData != null && this.m_intentData.getBooleanExtra("zenralio.act.contractdetails.orderClose", false);
        this.m_closeSide = this.m_intentData != null && this.m_intentData.getBooleanExtra("zenralio.act.contractdetails.orderCloseSide", false);
        this.m_origin = this.m_intentData != null ? this.m_intentData.getStringExtra("zenralio.act.contractdetails.orderOrigin") : null;
        this.m_orderId = this.m_intentData != null ? this.m_intentData.getLongExtra("zenralio.act.order.orderId", 0L) : 0L;
        this.m_partitionId = this.m_intentData != null ? this.m_intentData.getStringExtra("zenralio.pportfolio.partition.id") : null;
        this.m_ocaGroupId = this.m_intentData != null ? this.m_intentData.getStringExtra("zenralio.act.order.oca_group_id") : null;
        this.m_ocaGroupChildOrderId = this.m_intentData != null ? this.m_intentData.getStringExtra("zenralio.act.order.oca_child_order_id") : null;
        this.m_predefinedAccountData = m_intentData != null && m_intentData.hasExtra("zenralio.act.order.account.data") ? (OrderAccountData)m_intentData.getSerializableExtra("zenralio.act.order.account.data") : null;
        if (savedInstanceState != null) {
            this.m_localOrderId = savedInstanceState.getString("zenralio.act.order.localOrderId");
            this.m_orderData = (OrderDataParcelable) savedInstanceState.getParcelable("zenralio.act.order.orderData");
            // The saved order id is used only when the intent gave 0.
            if (this.m_orderId == 0L) {
                this.m_orderId = savedInstanceState.getLong("zenralio.act.order.orderId");
            }

            this.m_addedToRecentItems = savedInstanceState.getBoolean(SAVED_STATE_ADDED_TO_RECENT, false);
            String[] showOvernightTradingBanner = savedInstanceState.getStringArray(SHOW_OVERNIGHT_TRADING_BANNER);
            if (showOvernightTradingBanner != null) {
                this.m_showOvernightTradingBanner.addAll(Arrays.asList(showOvernightTradingBanner));
            }
        }

        // OCA edit: the staged child order becomes the saved order data. The attached price and
        // time rule statuses are taken from the restored data only when they parse with a status.
        if (this.isOCASecondaryOrderEdit()) {
            this.m_ocaSavedOrderData = OrderDataParcelable.fromOrder(OcaManager.instance().find(this.m_ocaGroupChildOrderId).order());
            if (this.m_orderData != null) {
                AttachOrderDisplayStatus orderDataAttachedPriceRuleStatus = AttachOrderDisplayStatus.parse(this.m_orderData.attachedPriceRuleStatus());
                if (orderDataAttachedPriceRuleStatus != null && orderDataAttachedPriceRuleStatus.getStatus() != null) {
                    this.m_ocaSavedOrderData.setAttachedPriceRuleStatus(this.m_orderData.attachedPriceRuleStatus());
                }

                AttachOrderDisplayStatus orderDataAttachedTimeRuleStatus = AttachOrderDisplayStatus.parse(this.m_orderData.attachedTimeRuleStatus());
                if (orderDataAttachedTimeRuleStatus != null && orderDataAttachedTimeRuleStatus.getStatus() != null) {
                    this.m_ocaSavedOrderData.setAttachedTimeRuleStatus(this.m_orderData.attachedTimeRuleStatus());
                }
            }
        }

        // Local id: the restored one if present, else the OCA child id, else the clock as a
        // string.
        if (this.m_localOrderId == null) {
            this.m_localOrderId = (this.isOCASecondaryOrderEdit() ? this.m_ocaGroupChildOrderId : Long.toString(SystemClock.elapsedRealtime()));
        }

        this.m_placeHolder = rootView.findViewById(ViewIds.place_holder);
        // Banner inflation relies on the hidden-banner set merged above.
        this.inflateOvernightBannerIfNeeded(rootView);
    }

    public void onBaseSaveInstanceGuarded(Bundle outState) {
        // Order data goes to outState, to the arguments (read back in onResumeGuarded) and to
        // m_orderData, which onPostResumeGuarded applies once.
        outState.putString("zenralio.act.order.localOrderId", this.m_localOrderId);
        outState.putBoolean(SAVED_STATE_ADDED_TO_RECENT, this.m_addedToRecentItems);
        outState.putStringArray(SHOW_OVERNIGHT_TRADING_BANNER, this.m_showOvernightTradingBanner.toArray(new String[0]));
        OrderDataParcelable data = this.getOrderData(OrderDataParcelable.ParcelableContext.SAVE_STATE);
        if (data != null) {
            outState.putParcelable("zenralio.act.order.orderData", data);
            Bundle args = this.getArguments();
            if (args != null) {
                args.putParcelable("zenralio.act.order.orderData", data);
            }

            this.m_orderData = data;
        }

        // A null id is not saved, so a restore then reads 0.
        if (this.m_orderId != null) {
            outState.putLong("zenralio.act.order.orderId", this.m_orderId);
        }
    }
}
