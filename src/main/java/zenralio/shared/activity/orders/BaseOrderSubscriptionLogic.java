/*
 * Drives an order ticket's server traffic: it asks for order rules for a record, mode and side,
 * and applies the answers on the UI thread; it requests an order preview and keeps the valid one;
 * and it submits the order, first saving a cost report over HTTP when the preview carries one.
 * Rules responses travel from the request callback through RulesResponseRunnable (posted on the
 * app instance) to RulesResponseHandler (run on the UI). The handler drops a response whose mode
 * or conidEx no longer match the ticket. Shared state includes requestId, pendingRequestId,
 * rulesResponse, previewData, reportJson, orderMode and side. The hourglass states initialTask,
 * secondaryTask and rulesAction are opened when requests start and closed when answers arrive. In
 * the cost report flow, an AtomicBoolean lets only one of success, failure or timeout go on to
 * submit.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.app.AppInstance;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.util.BaseUIUtil;

import contract.CrossMarketingController;

import control.AppConfig;
import control.EventContractData;
import control.PositionEventType;
import control.Record;

import logging.Logger;
import strings.StringUtils;

import http.BaseHttpTask;
import http.HttpExecutor;

import ic.CostReportStats;
import ic.OrderPreviewCallback;
import ic.OrderPreviewCallbackHolder;
import ic.OrderPreviewRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import messages.InvalidDataException;

import oca.OcaManager;

import orders.AlgoConfigs;
import orders.CostReportInfo;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesCallback;
import orders.OrderRulesNotice;
import orders.OrderRulesParams;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import zenralio.shared.activity.orders.OrderServiceSpec;
import orders.OrderStatusRecord;
import orders.OrderEntryState;
import orders.OrderStatusInfo;
import orders.SessionBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import app.brarovia.RequestKeys;

import app.resources.ids.StringIds;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import utils.CqeResponseStub;
import utils.PrefixedLogger;
import utils.StringCallback;
import utils.UrlParamUtil;
import common.ValueUtils;

public abstract class BaseOrderSubscriptionLogic implements OrderStatusSubscription.Listener {

  public static final Logger LOG = new PrefixedLogger("BaseOrderSubscriptionLogic.");
  /**
   * When this toggle is on and a preview carries a cost report, the report JSON is shown in an
   * editable dialog before the preview is applied.
   */
  public final static CqeResponseStub DEBUG_COST_REPORT_NAME = new CqeResponseStub.Toggle("Debug EU Costs report");
  /**
   * Used as the rules request flags only for stock records; the constructor gives every other
   * security type an empty IntFlags.
   */
  public final static IntFlags DEFAULT_SETTINGS = new IntFlags(ColumnIds.STOCK_DEFAULT_FIRST, ColumnIds.STOCK_DEFAULT_SECOND,
      ColumnIds.STOCK_DEFAULT_THIRD, ColumnIds.STOCK_DEFAULT_FOURTH);

  @NonNull
  public final OrderScreenInfo host;
  @NonNull
  public final OrderSubscriptionLogic view;

  /**
   * Hourglass for non-secondary rules types; requestRulesOfType opens it and finishRulesState
   * closes it.
   */
  @NonNull
  public final ActivityBaseHolder.HourglassState initialTask;
  /**
   * Hourglass for secondary rules types; while it is closed, RulesResponseHandler drops secondary
   * responses.
   */
  @NonNull
  public final ActivityBaseHolder.HourglassState secondaryTask;
  public OrderSubmitAction submitAction;
  public OrderPreviewAction previewAction;
  public final OrderRulesAction rulesAction;

  public char orderMode;
  public EventContractData.Side side;
  /**
   * Id of the in-flight rules request. Each new rules request and cancelRequests cancel it, and
   * the rules response handler clears it even when it then drops the response.
   */
  public String requestId;
  /**
   * Id of the algo list request that OrderRulesAction.apply started; every rules request and
   * cancelRequests cancel it along with requestId.
   */
  public String pendingRequestId;
  /**
   * Most response types replace this, but attached and price-cap responses only merge their cost
   * info into it.
   */
  public OrderRulesResponse rulesResponse;
  /**
   * Non-null once the ticket works on a placed order; isModification and getTimestamp both read
   * it.
   */
  public Long orderId;

  /**
   * Only a valid preview is stored. While it is null, requestCostReport submits with no cost
   * report, and OrderPreviewAction sends a new preview request instead of reusing one.
   */
  @Nullable
  public OrderPreviewRequest.OrderPreviewData previewData;
  public IntFlags defaultFlags;


  /**
   * Cost report JSON of the last valid preview; sendCostReport attaches its "data" object unless
   * the view supplies an override.
   */
  public JSONObject reportJson;
  public OrderRequestHolder previewRequest;
  public final CostReportStats costReportStats = new CostReportStats();
  /**
   * Bounds the wait for the cost report save; cancelCostReportTimer stops it once the order goes
   * out.
   */
  public Timer costReportTimer;
  /**
   * Copy-on-write, so onList can replace the contents while other code iterates over the list.
   */
  public final Collection algoConfigs = new CopyOnWriteArrayList();
  /**
   * Each outcome first closes the rulesAction hourglass, so the hourglass closes on failure as
   * well as on success.
   */
  public final SessionBase.AlgoListener algoCallback = new SessionBase.AlgoListener() {
    @Override
    public void onList(Collection response) {
      view.finishState(rulesAction);
      // The list is replaced, not merged: an earlier list is dropped entirely.
      algoConfigs.clear();
      algoConfigs.addAll(response);
      onAlgoConfigsChanged();
      if (LOG.extLogEnabled()) {
        LOG.log("requestAlgoConfigList:");
        for (Object algoConfig : response) {
          LOG.log(algoConfig.toString());
        }
      }
    }

    @Override
    public void onDetails(AlgoConfigs.AlgoConfig response) {
      LOG.log("onIbAlgoDetails:" + response);
      view.finishState(rulesAction);
      // The configs are copied into a plain list before filtering. Only the first config whose id
      // equals the response's id gets the details, and onAlgoConfigsLoaded runs even when no
      // config matched.
      List foundItem = BaseUIUtil.filterListByPredicate(new ArrayList(algoConfigs),
          item -> StringUtils.equalStrings(response.getId(), ((AlgoConfigs.AlgoConfig) item).getId()));
      if (!ValueUtils.isEmpty(foundItem)) {
        ((AlgoConfigs.AlgoConfig) foundItem.get(0)).setDetails(response.getDetails());
      }
      onAlgoConfigsLoaded();
    }

    @Override
    public void onFail(String response) {
      view.finishState(rulesAction);
      LOG.err("requestAlgoConfigList failed:" + response);
    }
  };
  @Nullable
  public ActivityRef listener;

  public BaseOrderSubscriptionLogic(@NonNull OrderScreenInfo screenInfo) {
    host = screenInfo;
    view = host.getSubscriptionLogic();
    // Assigning a null Character to the char field would throw on unboxing, so a missing mode
    // falls back to the UNKNOWN code.
    Character orderMode = screenInfo.getOrderMode();
    this.orderMode = orderMode != null ? orderMode : PositionEventType.UNKNOWN.getCode();
    setListener(screenInfo.getActivityRef());
    final SecurityType security = SecurityType.fromCode(screenInfo.getCurrentRecord().getSecType());

    defaultFlags = SecurityType.STOCK.equals(security) ? DEFAULT_SETTINGS : new IntFlags();

    initialTask = view.new DefaultHourglassState();
    // Whether the secondary hourglass can be cancelled is up to the view. Cancelling closes it and
    // refreshes the UI, so any secondary rules response that comes later is ignored.
    secondaryTask = view.new HourglassState(view.isSecondaryCancelable(), new Runnable() {
      @Override
      public void run() {
        secondaryTask.close();
        view.refreshUi();
      }
    });

    // These are inner classes of the view's holder and are built with view.super, so they are
    // created only after view is assigned above.
    submitAction = new OrderSubmitAction();
    previewAction = new OrderPreviewAction();
    rulesAction = new OrderRulesAction();
  }

  // ---- what the order ticket's controller builds on: the order's state, its status and its rules ----

  /** The underlying's record and the allocation preset of the ticket. */
  public final OrderContext orderContext = new OrderContext();
  /** The defaults new orders start with. */
  public OrderDefaults orderDefaults;
  public OrderStatusSubscription statusTracker;
  public OrderEntryState entryState;
  /** The conid of the combo leg the ticket shows positions of, or null. */
  public String legSelector;

  public Record getUnderlyingRecord() {
    return orderContext.getUnderlyingRecord();
  }

  public OrderStatusSubscription getStatusTracker() {
    return statusTracker;
  }

  /** Follows the status of the order with the given id (a new tracker replaces the old one). */
  public void startStatusSubscription(Long newOrderId, boolean notify) {
    // The old tracker is stopped and nulled first, so if the order manager does not find the new
    // id, no tracker remains.
    if (statusTracker != null) {
      statusTracker.stop();
      statusTracker = null;
    }
    // On a null record (order not found) the ticket has no tracker until a later call finds the
    // order.
    OrderStatusRecord record = getOrderManager().findOrder(newOrderId);
    if (record != null) {
      statusTracker = new OrderStatusSubscription(record, this);
      statusTracker.start(notify);
    }
  }

  public void subscribeOrderStatus(Long newOrderId, Long parentId, boolean notify) {
    startStatusSubscription(newOrderId, notify);
  }

  @Override
  public void onStatusUpdate(OrderStatusSubscription.StatusUpdate update) {
  }

  public OrderEntryState getOrderEntryState() {
    return entryState;
  }

  public void setOrderEntryState(OrderEntryState state) {
    entryState = state;
  }

  public void clearOrderEntryState() {
    entryState = null;
  }

  /** The state of the tracked order under the current rules. */
  public void restoreState() {
    // Without a tracker the current entry state is left unchanged.
    if (statusTracker != null) {
      setOrderEntryState(statusTracker.createState(getRulesResponse()));
    }
  }

  /** The ticket changes a placed order. */
  public boolean isModification() {
    return getOrderId() != null;
  }

  /** Where the order was started. */
  public String getSource() {
    return host.getOrigin();
  }

  public ActivityRef getPreviewListener() {
    return getListener();
  }

  public String getLegSelector() {
    return legSelector;
  }

  public OrderStatusInfo getOrderStatus() {
    return getOrderStatusRecord();
  }

  public OrderRulesResponse getOrderRules() {
    return getRulesResponse();
  }

  public void requestOrderRules(Record record, EventContractData.Side orderSide, OrderRulesType type) {
    setSide(orderSide);
    requestRules(record, getOrderMode(), type);
  }

  /** Asks for the rules again; without notify no hourglass is shown. */
  public void refreshOrderRules(Record record, EventContractData.Side orderSide, OrderRulesType type, boolean notify) {
    setSide(orderSide);
    requestRulesWithFlag(record, getOrderMode(), type, !notify);
  }

  public void requestOrderRulesWithFields(Record record, EventContractData.Side orderSide, OrderRulesType type,
                                          JSONObject fields, IntFlags flags) {
    setSide(orderSide);
    requestRulesWithObject(record, getOrderMode(), type, fields, flags);
  }

  /** Transmits the order (after its cost report is saved, when there is one). */
  public void submitOrder(OrderRequest order, OrderSubmitCallback callback) {
    requestCostReport(order, callback);
  }

  /** Stops the requests of the ticket. */
  public void unsubscribe() {
    cancelRequests();
    // The tracker is stopped but not nulled, so getStatusTracker still returns it afterwards.
    if (statusTracker != null) {
      statusTracker.stop();
    }
  }

  /** The rules were dropped (the ticket starts over). */
  public void onRulesReset() {
  }

  /** The rules arrived: the order's state takes them. */
  public void onOrderRules(OrderRulesResponse rules) {
  }

  /** The screen is back: the preview request is followed by the screen again. */
  public void attach(BaseActivityCallbacks callbacks) {
    // A null callbacks object still resumes the preview request, with a null activity.
    Activity activity = callbacks != null ? callbacks.getActivity() : null;
    onResume(activity);
  }

  /** The screen went away: the preview request is kept followed for it. */
  public void detach(Activity activity) {
    onPause(activity);
  }

  public void attachView(ActivityRef page) {
    setListener(page);
  }

  public void refreshPositions() {
  }

  /** The order got its id from the server: it is kept and its status followed. */
  public void onOrderIdAssigned(Long newOrderId, Long parentId, String status) {
    // Stored first, so OrderSubmitAction.onFinished reports this id rather than the one handed to
    // it.
    orderId = newOrderId;
    subscribeOrderStatus(newOrderId, parentId, true);
    // the server confirmed the submitted order: the submit is finished (the screen is told)
    onSubmitFinished(newOrderId, parentId, status);
  }

  private boolean readOnly;
  private ic.QuoteData quoteData;

  /** Drops the ticket's preview and its order state (the followed order's new data comes next). */
  public void clear() {
    resetPreview();
    clearOrderEntryState();
  }

  /** The order can only be looked at, not changed. */
  public void setReadOnly(boolean value) {
    readOnly = value;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  /** The preview request of the ticket's order, with the outcome of its cost report. */
  public ic.QuoteData getQuote() {
    // Created on first use and then kept for the life of this object.
    if (quoteData == null) {
      quoteData = new ic.QuoteData();
    }
    return quoteData;
  }

  /** The orders staged with this one (a one-cancels-another group). */
  public Collection getOrders() {
    return OcaManager.getInstance().getOrders();
  }

  /** The id of the placed order the ticket follows (what a restarted ticket opens), or null. */
  public Long getTimestamp() {
    return getOrderId();
  }

  /** A valid preview of the order is there. */
  public boolean isPreviewReady() {
    return previewData != null && previewData.isValid();
  }

  /** True for the controller of an order entry screen. */
  public boolean isOrderEntry() {
    return false;
  }

  public static AppConfig getOrderManager() {
    return AppConfig.getInstance();
  }

  public final void sendCostReport(OrderRequest newRequest, OrderSubmitContext submitContext) {
    // Every path of requestCostReport ends here (no report, saved, save failed, timed out), so the
    // timer is stopped before the order goes out.
    cancelCostReportTimer();
    int format = costReportStats.getReportFlags();
    // Report flags are set on the request only when the stats give a non-zero value.
    if (!StringUtils.isZero(format)) {
      newRequest.setCostReportFlags(format);
      LOG.log(" reporting costReportStats:" + costReportStats, true);
    }
    JSONObject json = reportJson;
    // The view's override JSON takes precedence over the preview's reportJson.
    if (view.getCostReportOverride() != null) {
      json = view.getCostReportOverride();
    }
    if (json != null) {
      JSONObject data = null;
      // Only the "data" object is attached; if it is missing, the error is logged and null is set
      // as the report data.
      try {
        data = json.getJSONObject("data");
      } catch (JSONException e) {
        LOG.err(e);
      }
      newRequest.setCostReportData(data);
    }
    Record record = getCurrentRecord();
    // The cross-marketing origin is added only when the ticket has a current record.
    if (record != null) {
      CrossMarketingController.INSTANCE.includeCrossMarketingOriginIfNeeded(
          record.crossMarketingSource(),
          record.crossMarketingTarget(),
          newRequest
      );
    }
    // AppConfig returns the id of the submit request, which the view then receives.
    String orderRequestId = getOrderManager().submitOrder(newRequest, submitContext);
    view.onOrderRequestSent(orderRequestId);
  }

  public CostReportStats getCostReportStats() {
    return costReportStats;
  }

  public void requestCostReport(final OrderRequest newRequest, final OrderSubmitContext submitContext) {
    // With no valid preview or no cost report, the order is submitted at once, with no timer and
    // no save.
    if (previewData == null || reportJson == null) {
      sendCostReport(newRequest, submitContext);
      return;
    }
    cancelCostReportTimer();


    // Success and failure both go on to submit the order; they differ only in the stat they
    // record, and both are queued through runWhenReady.
    final CostReportCallback callback = new CostReportCallback(new StringCallback() {
      @Override
      public void onSuccess(Object data) {
        BaseUIUtil.runWhenReady(new Runnable() {
          @Override
          public void run() {
            costReportStats.onSaved();
            sendCostReport(newRequest, submitContext);
          }
        });
      }

      @Override
      public void onResult(String fail) {
        BaseUIUtil.runWhenReady(new Runnable() {
          @Override
          public void run() {
            costReportStats.onSaveFailed();
            sendCostReport(newRequest, submitContext);
          }
        });
      }
    });
    costReportTimer = new Timer();
    // The preview's timeout is capped at 10 and turned into milliseconds, with 2 as the default: a
    // null timeout gives 2000 ms, 4 gives 4000 ms, and 15 gives min(15, 10) * 1000 = 10000 ms.
    final int timeout = Math.min(ValueUtils.intOrDefault(previewData.getTimeout(), 2), 10) * 1000;
    // On timeout the stat is recorded, the timer stopped, and onError called. That path's
    // processed flag lets only the first of timeout, failure or success reach sendCostReport.
    costReportTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        BaseUIUtil.runWhenReady(new Runnable() {
          @Override
          public void run() {
            costReportStats.onSaveTimeout();
            cancelCostReportTimer();
            callback.onError(String.format("Cost report timeout(%s ms)", timeout));
          }
        });
      }
    }, timeout);
    // The SEND fetch calls back onReport to start the HTTP save, or onError to end the wait early.
    OrderUtils.fetchCostReportByType(getCurrentRecord().getSecType(), reportJson, ICostReportCallback.CostReportType.SEND,
        callback);
  }

  public final void cancelCostReportTimer() {
    if (costReportTimer != null) {
      costReportTimer.cancel();
      costReportTimer = null;
    }
  }

  public void onOrderPreviewData(OrderRulesResponse response) {
  }

  public final JSONObject buildFlags(OrderRulesType type, @Nullable JSONObject object, boolean hasEditable) {
    try {
      // A given object is changed in place: "FG" is put into it and the same object is returned.
      object = object != null ? object : new JSONObject();

      // "JPS" always comes first. Example: a secondary type on a closing ticket, with nothing
      // editable and no OCA, gives ["JPS","CLS","SCN","SBR"], plus "BR" when the stored rules'
      // cost info allows a bracket.
      final JSONArray flags = new JSONArray();
      flags.put("JPS");
      if (hasEditable) {
        flags.put("MOD");
      }
      if (ValueUtils.booleanOrDefault(host.getCloseFlag(), false)) {
        flags.put("CLS");
      }
      if (OrderRulesType.secondary(type)) {
        flags.put("SCN");
        flags.put("SBR");
        // The bracket check reads the stored rules, not the response this request will bring.
        OrderRulesResponse rulesResponse = getRulesResponse();
        if (rulesResponse != null && rulesResponse.getCostReportInfo() != null
                && rulesResponse.getCostReportInfo().allowsBracket()) {
          flags.put("BR");
        }
      }
      if (ValueUtils.booleanOrDefault(host.getOcaFlag(), false)) {
        flags.put("OCA");
      }

      object.put("FG", flags);
      return object;
    } catch (JSONException err) {
      LOG.err(err.getMessage(), err);
      return null;
    }
  }

  public Record getRecord() {
    return host.getRecord();
  }

  public EventContractData.Side getSide() {
    return side;
  }

  public void setSide(EventContractData.Side newSide) {
    // onSideChanged fires only when the side actually changes; setting the same side again does
    // nothing.
    if (!StringUtils.objectsEqual(side, newSide)) {
      side = newSide;
      onSideChanged();
    }
  }

  public Double getLimitPrice() {
    return host.getLimitPrice();
  }

  public boolean isClosing() {
    return ValueUtils.booleanOrDefault(host.getCloseFlag(), false);
  }

  public boolean hasOptionFlag() {
    return ValueUtils.booleanOrDefault(host.getOptionFlag(), false);
  }

  public Long getOrderId() {
    return orderId;
  }

  public String getOrderNote() {
    return host.getOrderNote();
  }

  public OrderRulesResponse getRulesResponse() {
    return this.rulesResponse;
  }

  @Nullable
  public OrderStatusRecord getOrderStatusRecord() {
    // The status comes from the preview holder's order, and is null while there is no preview
    // request.
    OrderRequestHolder holder = getPreviewRequest();
    return holder != null ? holder.getOrder() : null;
  }

  public void onResume(Activity activity) {
    // Reattaching lets preview updates reach the current screen again.
    if (getPreviewRequest() != null) {
      getPreviewRequest().attach(listener);
    }
  }

  public void onPause(Activity activity) {
    if (getPreviewRequest() != null) {
      getPreviewRequest().detach();
    }
  }

  public void onStop(BaseActivityCallbacks callbacks) {
    // On stop, the preview request is reattached. The stored rules are replayed through the hook
    // with type ON_RESUME, so the screen reapplies them without a new request.
    if (getPreviewRequest() != null) {
      getPreviewRequest().attach(listener);
    }
    if (rulesResponse != null) {
      rulesResponse.setRequestType(OrderRulesType.ON_RESUME);
      onRulesResponseHook(rulesResponse, orderMode);
    }
  }

  public Record getCurrentRecord() {
    return host.getCurrentRecord();
  }

  public final void applyRecord(final Record record) {
    // The algo list request uses the record's conidEx; apply opens the rulesAction hourglass and
    // stores the request id.
    rulesAction.setRecord(record.getConidEx());
    rulesAction.apply();
  }

  public void applyRecordWithRequest(Record record, String requestKey) {
    rulesAction.setRecord(record.getConidEx());
    rulesAction.setRequestKey(requestKey);
    // The record's security type is used as the side key of the algo details request.
    rulesAction.setSideKey(record.getSecType());
    rulesAction.requestDetails();
  }

  public void onOrderPreviewRequest(@Nullable OrderPreview orderPreview) {
    // Example: a preview with no order id whose status is missing or done is only logged. A
    // preview with an order id, or a null preview, starts the preview action.
    final Object orderStatus = orderPreview != null && orderPreview.hasStatus()
                                                                       ? orderPreview.getStatus()
                                                                       : null;
    if (orderPreview != null && !StringUtils.isNotEmpty(orderPreview.getOrderId())
            && (orderStatus == null || OrderStatus.orderDone(orderStatus.toString()))) {
      LOG.log(String.format("ignored to request Order preview since order status is '%s'",
                                   orderStatus), true);
    } else {
      previewAction.start();
    }
  }

  public void resetPreview() {
    previewData = null;
  }

  public void requestInitialRules() {
    requestRulesOfType(OrderRulesType.INITIAL);
  }

  public void requestRulesOfType(OrderRulesType type) {
    // Only opens the hourglass matching the type; the request itself is sent by the caller.
    if (!OrderRulesType.secondary(type)) {
      initialTask.start();
    }
    else {
      secondaryTask.start();
    }
  }

  public void onSideChanged() {
  }

  public void onRulesResponse(@NonNull OrderRulesResponse rulesResponse, OrderRulesType type,
                              final String conidEx, final char mode, final Record record) {
    // The response takes two hops: it is posted on the app instance, then RulesResponseRunnable
    // moves it onto the UI thread.
    AppInstance.getInstance().post(new RulesResponseRunnable(this,
                                                                    rulesResponse,
                                                                    type,
                                                                    conidEx,
                                                                    mode,
                                                                    record));
  }

  public void showRulesError(OrderRulesType type, String error_message) {
    // A full error shows only for a non-secondary rules type on a ticket with no placed order;
    // every other case gets a message state on the screen.
    if (!OrderRulesType.secondary(type) && orderId == null) {
      view.showRulesError(error_message);
    }
    else {
      view.setMessageState(error_message);
    }
  }

  public void onRulesResponseHook(OrderRulesResponse rulesResponse, char mode) {
    // Both overloads run, the one without a mode first.
    onOrderRules(rulesResponse);
    onOrderRules(rulesResponse, mode);
  }

  /** The rules of the current mode arrived: the screen applies them. */
  public void onOrderRules(OrderRulesResponse rules, char mode) {
  }

  /** The page of the screen, which applies rules and algo settings; null when the screen side is no page. */
  @Nullable
  public PageHost getController() {
    ActivityRef ref = host.getActivityRef();
    return ref instanceof PageHost ? (PageHost) ref : null;
  }

  public void onRulesFailed() {
  }

  public boolean isResponseCompleted(OrderRulesResponse response, OrderRulesType type) {
    // Only a complete response to an initial rules type leads the handler to request the algo
    // list.
    return response.isComplete() && OrderRulesType.initial(type);
  }

  public void handlePreview(OrderPreviewRequest.OrderPreviewData data) {
    List messages = data.getMessages();
    // When there are messages, the screen gets them plus an empty preview, so it is still
    // answered.
    if (!messages.isEmpty()) {
      view.showPreviewMessages(messages, data.getMessageLevel(), false);
      onPreviewEmpty();
    }
    else {
      getListener().onOrderPreviewData(data);
    }
  }

  public Collection getAlgoConfigs() {
    return algoConfigs;
  }

  public void onAlgoConfigsChanged() {
  }

  public void onAlgoConfigsLoaded() {
  }

  public void requestPreview(Long newOrderId, boolean hasEditable) {
    // Only the first call creates the holder and stores the id; later calls change nothing, not
    // even orderId.
    if (previewRequest == null) {
      this.orderId = newOrderId;
      previewRequest = new OrderRequestHolder(host.getPreviewContext(),
                                                     this.orderId,
                                                     BaseOrderSubscriptionLogic.this::onPreviewUpdated);
      // Attaching the listener runs on the UI thread.
      view.runOnUi(() -> resumePreview());
      onPreviewStart();
      if (view.isModifyMode()) {
        // In modify mode the order is editable when it already has a status or the caller asked
        // for it: with a status and hasEditable false, the result is true.
        hasEditable = previewRequest.getOrder().hasStatus() | hasEditable;
        previewRequest.setEditable(hasEditable);
      }
    }
  }

  public final void resumePreview() {
    previewRequest.attach(listener);
  }

  public String getLocalOrderId() {
    return listener.localOrderId();
  }

  public void onPreviewStart() {
  }

  public void onPreviewUpdated(OrderRequestHolder.PendingPair pair) {
  }

  public void onSubmitProcessed(Long submittedOrderId, Long fallbackOrderId, boolean placed) {
  }

  public void onSubmitFinished(final Long submittedOrderId, final Long fallback_order_id,
                               final String message) {
    // The three values are set before start, because the action's perform and onFinished read
    // them.
    submitAction.setOrderIdHolder(submittedOrderId);
    submitAction.setSubmitMessage(message);
    submitAction.setFallbackOrderId(fallback_order_id);
    submitAction.start();
  }

  /** The callbacks the order's preview and submit results go to (the screen side). */
  public ActivityRef getOrderCallbacks() {
    return getListener();
  }

  /** The screen shows this order: its preview is asked for (a stored valid preview is reused). */
  public void bindOrderData(OrderDataParcelable orderData) {
    // A null orderData starts nothing; a valid stored preview is reused by the action itself.
    if (orderData != null) {
      previewAction.start();
    }
  }

  /** Asks for the preview again, dropping the stored one. */
  public void refreshData() {
    // The preview is dropped and the pending one cancelled first, so the action neither reuses old
    // data nor skips as busy.
    previewData = null;
    previewAction.cancelPending();
    previewAction.start();
  }

  /** Sends the order's preview again after it failed. */
  public void retryOrder() {
    refreshData();
  }

  public void onPreviewEmpty() {
    getListener().onOrderPreviewData(new OrderPreviewRequest.OrderPreviewData());
  }

  public void pollPreview() {
    // The blocking dialog appears only when the stored rules carry a notice with a message.
    OrderRulesNotice notice = getRulesResponse().getNotice();
    if (notice != null && notice.getMessage() != null) {
      final OrderPreviewDialogAction dialogAction = new OrderPreviewDialogAction();
      dialogAction.show();
    }
  }

  public char getOrderMode() {
    return orderMode;
  }

  public void setOrderMode(char mode) {
    orderMode = mode;
  }

  public OrderRequestHolder getPreviewRequest() {
    return previewRequest;
  }

  public void requestRulesIfNotPending(final Record record, final char mode, final OrderRulesType type) {
    // isPreviewActive returns false in this class, so here the rules are always requested.
    if (previewRequest == null || !isPreviewActive()) {
      requestRules(record, mode, type);
    }
  }

  public ActivityRef getListener() {
    return listener;
  }

  public boolean isPreviewActive() {
    return false;
  }

  public void requestRulesWithObject(final Record record, final char mode, final OrderRulesType type,
                                     JSONObject object, IntFlags flags) {
    // needchecksimple is false here, so the hourglass for the type is always opened.
    requestRulesInternal(record, mode, type, object, flags, false);
  }

  public void requestRules(final Record record, final char mode, final OrderRulesType type) {
    requestRulesWithObject(record, mode, type, null, defaultFlags);
  }

  public void setListener(ActivityRef listener) {
    this.listener = listener;
  }

  public void resetRequests() {
    // Only schedules closing the initial hourglass; no request is sent.
    scheduleRules(OrderRulesType.INITIAL);
  }

  public void requestRulesInternal(final Record record, final char mode, final OrderRulesType type,
                                   @Nullable JSONObject object, IntFlags flags,
                                   final boolean needchecksimple) {
    final OrderRulesCallback callback;
    // A null type is logged and nothing else happens: no hourglass opens and no pending request is
    // cancelled.
    if (type == null) {
      LOG.err("Order rules request type is null! Cannot request order rules.");
      return;
    }
    String conidEx = record.getConidExch();
    String forecastConidEx;
    // forecast event contracts are requested with the conidEx of the selected side
    if (OrderUtils.isForecastContract(record) && side != null
            && StringUtils.isNotEmpty(forecastConidEx = OrderUtils.conidExForSide(record, side))
            && !StringUtils.equalStrings(forecastConidEx, conidEx)) {
      LOG.log(String.format("Forecast event contract subscribeOrderRules \"%s\"->Conidex \"%s\"",
                                   side,
                                   conidEx), true);
      conidEx = forecastConidEx;
    }

    if (!needchecksimple) {
      // refreshOrderRules without notify passes true here, so no hourglass opens for a background
      // refresh.
      requestRulesOfType(type);
    }
    final AppConfig orderManager = getOrderManager();
    // Both the previous rules request and the algo list request are cancelled before the new one
    // is sent.
    orderManager.cancelRequest(requestId);
    orderManager.cancelRequest(pendingRequestId);
    final OrderStatusRecord status = (previewRequest != null)
            ? previewRequest.getOrder()
            : null;
    final boolean isStateActive = isPreviewActive();
    // The order counts as editable only with an active preview, an order status, and no lock; only
    // then is its order type sent.
    final boolean hasStatusAndEditable = isStateActive && status != null
            && status.hasStatus() && !status.isLocked();
    final String orderType = isStateActive && hasStatusAndEditable
            ? status.orderType()
            : null;
    final Long orderIdLocal = isStateActive ? getOrderId() : null;
    LOG.log(String.format("Requesting rules for conidEx=%s, ordid=%s, hasStatusAndEditable=%s, orderType=%s",
                                 conidEx,
                                 orderIdLocal,
                                 hasStatusAndEditable,
                                 orderType), true);
    // The conidEx actually requested is captured, so the response handler can compare it with the
    // ticket's current side.
    final String requestedConidEx = conidEx;
    callback = new OrderRulesCallback() {
      @Override
      public void onFail(String reason) {
        // On failure the request id is cleared, then onRulesFailed runs before the error is shown.
        requestId = null;
        LOG.warning("RequestRules FAIL. conidEx=" + requestedConidEx + "; Reason: " + reason);
        onRulesFailed();
        showRulesError(type, reason);
      }

      @Override
      public void onRules(OrderRulesResponse response) {
        onRulesResponse(response, type, requestedConidEx, mode, record);
      }
    };


    // The close flag goes out twice: as "CLS" inside the flags and as a separate Boolean
    // parameter.
    requestId =
            orderManager.requestOrderRules(
                    new OrderRulesParams(conidEx, mode, buildFlags(type,
                                                                          object,
                                                                          hasStatusAndEditable), flags,
                                                Boolean.valueOf(ValueUtils.booleanOrDefault(this.host.getCloseFlag(),
                                                                                        false)),
                                                orderIdLocal, orderType, null), callback);
  }

  public void requestRulesWithFlag(Record record, char mode, OrderRulesType type, boolean needchecksimple) {
    requestRulesInternal(record, mode, type, null, defaultFlags, needchecksimple);
  }

  public void requestSecondaryRules(final OrderRulesType type, JSONObject object) {
    // Only secondary types with a preset JSON are sent; other calls are logged with a stack trace
    // and dropped.
    if (!OrderRulesType.secondary(type)) {
      LOG.err("OrderSubscription invalid non secondary request type! " + type, new Exception());
      return;
    }
    if (object == null) {
      LOG.err("OrderSubscription null secondary presets JSON! ", new Exception());
      return;
    }
    // Null flags are passed, so secondary requests carry no default columns.
    requestRulesWithObject(getCurrentRecord(), getOrderMode(), type, object, null);
  }

  public void cancelRequests() {
    AppConfig orderManager = AppConfig.getInstance();
    orderManager.cancelRequest(requestId);
    orderManager.cancelRequest(pendingRequestId);
    requestId = null;
    pendingRequestId = null;
    previewAction.cancelPending();
  }

  public void scheduleRules(OrderRulesType type) {
    // Posting runs the hourglass check after the current work returns; without an app instance
    // nothing is scheduled.
    Runnable r = () -> finishRulesState(type);
    AppInstance app = AppInstance.getInstance();
    if (app != null) {
      app.post(r);
    }
  }

  // closes the hourglass of the given rules type once rules or an order status are available
  public final void finishRulesState(OrderRulesType type) {
    OrderStatusRecord status = getOrderStatusRecord();
    // If neither rules nor an order status exist yet, nothing closes and the hourglass stays up.
    if (getRulesResponse() != null || status != null && status.hasStatus()) {
      if (!OrderRulesType.secondary(type)) {
        view.finishState(initialTask);
      }
      else {
        view.finishState(secondaryTask);
      }
      view.refreshUi();
    }
  }

  public static class EuCostSaveOrderHttpTask extends BaseHttpTask {
    public EuCostSaveOrderHttpTask(HttpExecutor executor, String url, Map headers) {
      // Sent as a GET with no body; the report token travels in the URL.
      super(executor, url, null, "GET", headers, null);
    }

    @Override
    public String taskName() {
      return "CostSaveOrderHttpTask";
    }
  }

  /**
   * Holds the results of a submit, set by onSubmitFinished; perform reports them as placed and
   * onFinished hands them to the screen.
   */
  public class OrderSubmitAction extends ActivityBaseHolder.ActionState {
    public Long orderIdHolder;
    public Long fallbackOrderId;
    public String submitMessage;

    public OrderSubmitAction() {
      view.super(false);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFinished() {
      final Activity activity = view.activity();
      // Without an activity nothing happens: the screen is not told and the state is not finished.
      if (activity != null) {
        final Long currentId = BaseOrderSubscriptionLogic.this.getOrderId();
        // The ticket's own orderId wins; the submitted id is used only while the ticket has none.
        final Long finalId = (currentId == null)
                ? orderIdHolder
                : currentId;
        BaseOrderSubscriptionLogic.this.listener.onOrderSubmitted(activity,
                                                                         finalId,
                                                                         submitMessage);
        // An order that already has a status finishes this state; otherwise the initial hourglass
        // is opened.
        if (BaseOrderSubscriptionLogic.this.getPreviewRequest() != null
                && BaseOrderSubscriptionLogic.this.getPreviewRequest().getOrder().hasStatus()) {
          view.finishState(this);
        }
        else {
          BaseOrderSubscriptionLogic.this.requestInitialRules();
        }
      }
    }

    @Override
    public void perform() {
      BaseOrderSubscriptionLogic.this.onSubmitProcessed(orderIdHolder, fallbackOrderId, true);
    }

    public final void setSubmitMessage(String message) {
      this.submitMessage = message;
    }

    public final void setOrderIdHolder(Long id) {
      this.orderIdHolder = id;
    }

    public final void setFallbackOrderId(Long id) {
      this.fallbackOrderId = id;
    }
  }

  /**
   * Hourglass around the algo list and details requests; setRecord, and for details the key
   * setters, must run before apply or requestDetails.
   */
  public class OrderRulesAction extends ActivityBaseHolder.DefaultHourglassState {
    public String requestKey;
    public ConidEx conidEx;
    public String sideKey;

    public OrderRulesAction() {
      view.super();
    }

    public void setRecord(final ConidEx recordConidEx) {
      conidEx = recordConidEx;
    }

    public void setRequestKey(final String key) {
      requestKey = key;
    }

    public void setSideKey(final String key) {
      sideKey = key;
    }

    public final void apply() {
      start();
      // The id is kept so the next rules request or cancelRequests can cancel it; requestDetails
      // keeps no id.
      pendingRequestId = SessionBase.getInstance()
              .requestAlgoList(conidEx, algoCallback);
    }

    public void requestDetails() {
      start();
      SessionBase.getInstance().requestAlgoDetails(conidEx, sideKey, requestKey, algoCallback);
    }
  }

  public class OrderPreviewAction extends ActivityBaseHolder.ActionState {
    /**
     * Guards pendingPreviewId, which perform, the preview callbacks and cancelPending all touch.
     */
    @NonNull
    public final Object lock = new Object();

    public String pendingPreviewId;

    public OrderPreviewAction() {
      view.super(true);
    }

    public void cancelPending() {
      synchronized (lock) {
        // An empty id cancels nothing; in both cases the id is cleared.
        if (StringUtils.isNotEmpty(pendingPreviewId)) {
          getOrderManager().cancelRequest(pendingPreviewId);
        }
        pendingPreviewId = null;
      }
    }

    @Override
    public void perform() {
      OrderRequest request;
      synchronized (lock) {
        // Only one preview request is in flight at a time; another start while one is pending is
        // only logged.
        if (!StringUtils.isEmpty(pendingPreviewId)) {
          LOG.log(String.format("OrderPreview request was ignored since previews [%s] already in progress.",
                                       pendingPreviewId), true);
          return;
        }
      }

      OrderPreviewRequest.OrderPreviewData data = BaseOrderSubscriptionLogic.this.previewData;
      // A valid stored preview is handed straight to the screen without a request.
      if (data != null && data.isValid()) {
        LOG.log("OrderPreview is not requested because it's already present in subscription. Initializing preview with existing response.");
        getListener().onOrderPreviewData(data);
        return;
      }

      try {
        // The order joins an OCA group only when OcaManager holds staged orders and the screen's
        // order is not itself an OCA secondary.
        final boolean isOCAGroupAvailable = !OcaManager.getInstance().getOrders().isEmpty() && !getListener().isOCASecondaryOrder();
        request = getListener().createOrderRequest(new OrderRequestFlags(true, true, true, isOCAGroupAvailable));

        if (isOCAGroupAvailable) {
          request.setOcaGroup(true);
        }
      } catch (InvalidDataException e) {
        // Invalid order data shows its message and sends an empty preview, so the screen is not
        // left waiting.
        view.setMessageState(e.getMessage());
        getListener().onOrderPreviewData(new OrderPreviewRequest.OrderPreviewData());
        LOG.err(String.format("OrderPreview request failed due '%s'",
                                     e.getMessage()), e);
        return;
      }
      OrderPreviewRequest preview = new OrderPreviewRequest();
      request.fillPreview(preview);


      // From here on, perform refuses new previews until a callback or cancelPending clears this
      // id.
      pendingPreviewId = RequestKeys.INSTANCE.keyOf(preview);
      OrderPreviewCallbackHolder callbackHolder = new OrderPreviewCallbackHolder(new OrderPreviewCallback() {
        @Override
        public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData data) {
          // Only valid data is stored, but invalid data still goes on to the editor or to
          // applyPreview.
          if (data.isValid()) {
            previewData = data;
            reportJson = data.getCostReport();
            costReportStats.onPreviewReceived();
          }
          if (AppConfig.isDebugLoggingEnabled()) {
            LOG.log("OrderPreview data:" + data, true);
          }
          final JSONObject json = data.getCostReport();
          // With the debug toggle on, the report is first shown in the editor, and applyPreview
          // runs when the dialog closes.
          if (json != null
                  && DEBUG_COST_REPORT_NAME.isEnabled()) {
            postCostReportEditor(data, json);
          } else {
            applyPreview(data);
          }
        }

        @Override
        public void onPreviewError(String s, OrderServiceSpec ret) {
          view.showError(s, ret, true);
          // An error clears the pending id, so a retry can send again.
          synchronized (lock) {
            pendingPreviewId = null;
          }
          LOG.err(String.format("OrderPreview request failed due '%s'", s));
        }

        @Override
        public void onPreviewFailed(String s) {
          // A failure is shown as an error and also answered with an empty preview.
          onPreviewError(s, null);
          onPreviewEmpty();
        }
      });

      // An empty id means the request was not sent; the screen gets an empty preview.
      if (StringUtils.isEmpty(AppConfig.getInstance()
                                .requestOrderPreview(preview, callbackHolder))) {
        getListener().onOrderPreviewData(new OrderPreviewRequest.OrderPreviewData());
        LOG.log("OrderPreview request failed to send, probably not connected yet.", true);
      }
    }

    public final void postCostReportEditor(final OrderPreviewRequest.OrderPreviewData data, final JSONObject json) {
      // The editor dialog is built when the UI is ready.
      BaseUIUtil.runWhenReady(() -> {
        OrderPreviewAction action = OrderPreviewAction.this;
        action.showCostReportEditor(json, data);
      });
    }

    public final void applyPreview(final OrderPreviewRequest.OrderPreviewData data) {
      // applyPreview reads the cost report again, so a report edited in the debug dialog becomes
      // reportJson.
      if (data.isValid()) {
        previewData = data;
        reportJson = data.getCostReport();
      }
      if (AppConfig.isDebugLoggingEnabled()) {
        LOG.log("OrderPreview data:" + data, true);
      }
      handlePreview(data);
      // Clearing the id lets the next perform send a new preview.
      synchronized (lock) {
        pendingPreviewId = null;
      }
    }

    public final void onEditorDismissed(final OrderPreviewRequest.OrderPreviewData data, DialogInterface dialogInterface) {
      applyPreview(data);
    }

    // lets the debug user edit the cost report JSON before the preview is applied
    public final void showCostReportEditor(JSONObject json, final OrderPreviewRequest.OrderPreviewData data) {
      final Context context = getListener().getActivity();
      EditText editText = new EditText(context);
      editText.setText(json.toString());
      OrderPreviewAction action = OrderPreviewAction.this;
      new AlertDialog.Builder(context).setView(editText)
              .setTitle("EU Cost Report JSON")
              .setMessage("This JSON will be sent to external service to get PDF")
              .setPositiveButton("OK", (dialog, which) -> {
                // OK replaces the report with the parsed, trimmed text; unparseable text shows a
                // toast and leaves the report as it was.
                try {
                  JSONObject newJson = new JSONObject(editText.getText()
                                                              .toString()
                                                              .trim());
                  data.setCostReport(newJson);
                } catch (JSONException error) {
                  Toast.makeText(context,
                                        "Report was not updated. Can't parse JSON",
                                        Toast.LENGTH_LONG)
                          .show();
                }
              })
              .setOnDismissListener(dialog -> {
                // Any dismissal, whether after OK or not, applies the preview, so the preview flow
                // always goes on.
                action.onEditorDismissed(data, dialog);
              })
              .create()
              .show();
    }
  }

  /**
   * Carries a rules response with the context of its request (type, conidEx, mode, record); run
   * moves it to the UI thread for RulesResponseHandler.
   */
  public class RulesResponseRunnable implements Runnable {
    public final OrderRulesResponse response;
    @NonNull
    public final OrderRulesType type;
    @NonNull
    public final String conidEx;
    public final char mode;
    @NonNull
    public final BaseOrderSubscriptionLogic outer;
    @NonNull
    public final Record record;

    public RulesResponseRunnable(BaseOrderSubscriptionLogic owner, final OrderRulesResponse rulesResponse, OrderRulesType type,
                                 final String conidEx, final char mode, final Record record) {
      this.outer = owner;
      this.response = rulesResponse;
      this.type = type;
      this.conidEx = conidEx;
      this.mode = mode;
      this.record = record;
    }

    @Override
    public void run() {
      outer.view.runOnUi(new RulesResponseHandler(this));
    }
  }

  public static class RulesResponseHandler implements Runnable {
    public final RulesResponseRunnable source;

    public RulesResponseHandler(RulesResponseRunnable source) {
      this.source = source;
    }

    @Override
    public void run() {
      // The type is stamped and requestId cleared before any check, so even a dropped response
      // ends the request.
      source.response.setRequestType(source.type);
      source.outer.requestId = null;
      LOG.log("RequestRules OK. conidEx=" + source.conidEx + "; Response: " + source.response, true);
      // Secondary answers that arrive after the user closed the secondary hourglass are dropped.
      if (OrderRulesType.secondary(source.type) && !source.outer.secondaryTask.isActive()) {
        LOG.warning("Ignoring Secondary Order Rules response as user has closed hourglass state.");
        return;
      }

      // A response for a mode the ticket has since left is dropped.
      if (source.mode != source.outer.orderMode) {
        return;
      }

      // A response for a conidEx other than the current record's side is dropped, for example
      // after the side was switched while the request was in flight.
      if (!StringUtils.equalStrings(source.conidEx,
              OrderUtils.conidExForSide(source.outer.getCurrentRecord(), source.outer.side))) {
        return;
      }
      if (source.outer.rulesResponse != null) {
        // The stored response takes the new type even when it only merges cost info below.
        source.outer.rulesResponse.setRequestType(source.type);
      }


      // Attached and price-cap responses only merge their cost info into the stored response. A
      // type change also replaces the order types. Every other type, and a type change with no
      // stored response, replaces the stored response entirely.
      if (OrderRulesType.attached(source.type)) {
        CostReportInfo.mergeAttached(source.type,
                                source.outer.rulesResponse != null ? source.outer.rulesResponse.getCostReportInfo()
                                : null, source.response.getCostReportInfo()
        );
      }
      else if (OrderRulesType.ORDER_TYPE_CHANGE.equals(source.type) && source.outer.rulesResponse != null) {
        source.outer.rulesResponse.setOrderTypes(source.response.getOrderTypes());
        CostReportInfo.merge(source.outer.rulesResponse != null ? source.outer.rulesResponse.getCostReportInfo()
                                : null, source.response.getCostReportInfo()
        );

        source.outer.onOrderPreviewData(source.response);
      }
      else if (OrderRulesType.priceCapChange(source.type)) {
        CostReportInfo.merge(source.outer.rulesResponse != null ? source.outer.rulesResponse.getCostReportInfo()
                                : null, source.response.getCostReportInfo()
        );
      }
      else {
        final Double capPrice = source.outer.host.getLimitPrice();
        // For INITIAL_LIMIT, the screen's limit price is applied to the new cost info when it is a
        // valid number.
        if (OrderRulesType.INITIAL_LIMIT.equals(source.type) && !ValueUtils.isInvalid(capPrice)) {
          CostReportInfo.applyLimitPrice(source.response.getCostReportInfo(),
                                  capPrice,
                                  source.response
          );
        }
        source.outer.rulesResponse = source.response;
        source.outer.onOrderPreviewData(source.response);
      }

      // Closing the hourglass is posted; it closes only if rules or an order status now exist.
      source.outer.scheduleRules(source.type);

      // The hook gets the stored response, which after a merge is the older response, and may be
      // null if attached info came before any rules.
      source.outer.onRulesResponseHook(source.outer.rulesResponse, source.outer.orderMode);
      if (source.outer.isResponseCompleted(source.outer.rulesResponse,
                                             source.type)) {
        source.outer.applyRecord(source.record);
      }
    }
  }

  /**
   * Turns the report fetch into an HTTP save; the StringCallback it wraps continues the submit.
   */
  public static class CostReportCallback implements ICostReportCallback {
    public final StringCallback callback;
    public CostSaveOrderRestCallback restCallback;

    public CostReportCallback(final StringCallback callback) {
      this.callback = callback;
    }

    @Override
    public void onError(String message) {
      // A failure before onReportReady gets its own rest callback, so the outcome is still
      // delivered once.
      if (restCallback == null) {
        restCallback = new CostSaveOrderRestCallback(new JSONObject(), callback);
      }
      restCallback.onResult(message);
      LOG.warning("cost_report_save failed:" + message);
    }

    @Override
    public void onReport(final JSONObject requestJson, final String token, final String url) {
      // Once a timeout or an early failure has been processed, a late report is not saved.
      if (restCallback != null && restCallback.processed.get()) {
        LOG.warning("cost_report_save skipped since already processed");
        return;
      }
      final HttpExecutor executor = HttpExecutor.getInstance();
      final Map headers = new HashMap();
      headers.put("Accept", "application/json");
      headers.put("Content-Type", "application/json");
      headers.put("User-Agent", "Mozilla/5.0");

      // The token is URL-encoded in UTF-8 as the "q" parameter, so a space becomes "+".
      StringBuilder response = new StringBuilder(url);
      try {
        UrlParamUtil.appendParam(response,
                              "q",
                              URLEncoder.encode(token, StandardCharsets.UTF_8.name()));
      } catch (UnsupportedEncodingException ex) {
        LOG.err(ex);
      }
      LOG.log("->EuCostSaveOrderHttpTask->" + response);
      // Replaced before execute, so a later onError reports through this save's processed flag.
      restCallback = new CostSaveOrderRestCallback(requestJson, callback);
      executor.execute(new EuCostSaveOrderHttpTask(executor, response.toString(), headers), restCallback);
    }
  }

  /**
   * Delivers the save outcome at most once, guarded by processed.
   */
  public static class CostSaveOrderRestCallback implements StringCallback {
    public final StringCallback callback;
    public final JSONObject requestJson;
    public final AtomicBoolean processed = new AtomicBoolean(false);
    public final long startTime = System.currentTimeMillis();

    public CostSaveOrderRestCallback(JSONObject requestJson, final StringCallback callback) {
      this.requestJson = requestJson;
      this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
      // The HTTP body arrives as bytes and is decoded with the platform default charset, then
      // handled when the UI is ready.
      byte[] byteResponse = (byte[]) data;
      logElapsed();
      final String response = new String(byteResponse,
                                                Charset.defaultCharset());
      BaseUIUtil.runWhenReady(() -> handleResponse(response));
    }

    @Override
    public void onResult(String fail) {
      logElapsed();
      // Only the first outcome reaches the wrapped callback; later ones are logged.
      if (!processed.getAndSet(true)) {
        callback.onResult(fail);
      }
      else {
        LOG.warning("CostSaveOrderRestCallback ignored fail since already processed");
      }
      // The failure and the request JSON are logged even when the failure itself was ignored.
      LOG.err(String.format("CostSaveOrderRestCallback failed:'%s',\n %s",
                                   fail,
                                   OrderUtils.formatForLog(requestJson.toString())));
    }

    private void handleResponse(String response) {
      deliver(response);
      LOG.log("CostSaveOrderRestCallback succeeded:" + OrderUtils.formatForLog(response),
                     true);
    }

    public final void logElapsed() {
      LOG.log(String.format("CostSaveOrderRestCallback spent %s ms",
                                   System.currentTimeMillis() - startTime),
                     true);
    }

    public final void deliver(String response) {
      // A success after a timeout or failure is ignored, so the order is not submitted twice.
      if (!processed.getAndSet(true)) {
        callback.onSuccess(response);
      }
      else {
        LOG.warning("CostSaveOrderRestCallback ignored succeeded response since already processed");
      }
    }
  }

  /**
   * Blocking dialog for the rules notice; pollPreview opens it.
   */
  public class OrderPreviewDialogAction extends ActivityBaseHolder.DialogState {
    public OrderPreviewDialogAction() {
      view.super();
    }

    @Override
    public Dialog createDialog() {
      final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getListener()
                                                                                                                        .getActivity());
      final OrderRulesNotice notice = (getRulesResponse() != null)
              ? getRulesResponse().getNotice()
              : null;

      if (notice != null) {
        builder.setMessage(notice.getMessage());
      }
      builder.setPositiveButton(StringIds.ok, (di, which) -> onConfirm(di, which));
      // The dialog cannot be dismissed except with its button.
      builder.setCancelable(false);
      return builder.create();
    }

    public final void onConfirm(DialogInterface dialog, int which) {
      // Confirming the notice finishes the screen's activity, then closes this state.
      getListener().getActivity()
              .finish();
      close();
    }
  }
}
