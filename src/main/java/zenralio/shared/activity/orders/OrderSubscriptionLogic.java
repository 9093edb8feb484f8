/*
 * Drives the dialogs and busy states of an order-entry screen through a stack of dialog states:
 * server explanation (CQE) messages, order warnings, order reply messages and plain messages, plus
 * two hourglasses. Order updates are posted to the main thread, where WarningDialogHost shows one
 * warning at a time until all are accepted and then confirms the order or clears its failed state.
 * Order message replies go out through OrderSubmitCallback, and their client order ids are kept in
 * pendingOrderIds until subscriptions stop, when each is cancelled. A cost report preview starts
 * the loading hourglass, asks for a preview with the cost-report field set, and hands any returned
 * report to OrderUtils to save as a PDF. Subclasses implement the abstract confirm, submit and
 * close hooks and override the getters that return null here.
 */
package zenralio.shared.activity.orders;

import account.Account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.app.AppInstance;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.LogoutManager;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.FeatureFlags;
import control.LogoffReason;
import control.OrderTicketBase;
import control.Record;

import app.sso.DialogTimer;

import dialogs.BaseActionDialog;
import dialogs.ExplanationDialogs;

import app.brarovia.FieldTags;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.function.Consumer;

import messages.InvalidDataException;

import ic.OrderPreviewCallback;
import ic.OrderPreviewCallbackHolder;
import ic.OrderPreviewRequest;

import orders.OrderMessage;
import orders.OrderPreview;
import orders.OrderRequest;
import orders.OrderRulesType;
import zenralio.shared.activity.orders.OrderServiceSpec;
import orders.OrderWarning;

import org.json.JSONException;
import org.json.JSONObject;

import app.remote.CqeManager;
import app.remote.CqeResponse;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.ExpiryData;
import utils.Logger;
import utils.MessageBuilder;
import utils.StringCallback;

/**
 * The hosts below are dialog states of the base controller; currentState() tells which one is on
 * screen, and isBusy, refreshOnMainThread and the preview callbacks all decide by comparing it
 * with these fields.
 */
public abstract class OrderSubscriptionLogic extends SubscriptionAwareController
{
   /**
    * Shows the warnings that came with an order update, one per dialog; isBusy counts it as busy
    * while it is current.
    */
   public final WarningDialogHost warningHandler;
   public final ActivityBaseHolder.MessageDialogHost messageDialog;
   /**
    * Plain message dialog that can also show a server explanation fetched from CqeManager, filled
    * in once the answer arrives.
    */
   public final OrderPreviewDialogHost cqeDialog;
   public final OrderMessageDialogHost orderMessageDialog;
   /**
    * Hourglass started by clearPending while an order message reply is in flight;
    * refreshOnMainThread does not refresh the screen while it is current.
    */
   public final ActivityBaseHolder.HourglassState idleState;
   // Client order ids of message replies that are still subscribed
   public final Set pendingOrderIds;
   /**
    * The same router is handed to each order message reply and each OrderMessageDialog, so every
    * answer is routed back through this controller.
    */
   public final OrderSubmitCallback orderRouter;
   /**
    * Hourglass for a cost report preview; the preview callbacks act only while it is the current
    * state, so once it stops a late answer is dropped.
    */
   public final ActivityBaseHolder.HourglassState loadingState;
   /**
    * Cost report of the latest preview answer; reset to null at the start of each answer and left
    * null when that answer brought none.
    */
   public JSONObject costReportJson;
   public boolean refreshRequired;

   public OrderSubscriptionLogic(BaseSubscription.SubscriptionKey key)
   {
      super(key);
      this.warningHandler = new WarningDialogHost();
      this.messageDialog = new ActivityBaseHolder.MessageDialogHost();
      this.cqeDialog = new OrderPreviewDialogHost();
      this.orderMessageDialog = new OrderMessageDialogHost();
      this.idleState = new ActivityBaseHolder.HourglassState(false);
      // A concurrent set, so ids can be added from reply callbacks while onStopSubscriptions walks
      // and clears it; it also drops duplicate ids.
      this.pendingOrderIds = new ConcurrentSkipListSet();
      this.orderRouter = new OrderSubmitCallback(this);
      // The Runnable given here stops this hourglass and recomputes the state; after it runs,
      // currentState() no longer equals loadingState and pending preview answers are ignored.
      this.loadingState = new ActivityBaseHolder.HourglassState(true, new Runnable()
      {
         @Override
         public void run()
         {
            OrderSubscriptionLogic.this.loadingState.stop();
            OrderSubscriptionLogic.this.updateState();
         }
      });
   }

   /**
    * Called by OrderMessageDialog.submitOrder just before a reply is sent, so the screen shows the
    * idle hourglass until the answer comes.
    */
   public void clearPending()
   {
      this.idleState.start();
   }

   /**
    * Shows a message, with its server explanation when one can be had. If canRequestCqe passes,
    * the text is shown at once and the explanation is fetched asynchronously; otherwise plain text
    * is shown, unless allowsRetryDialog and isCqeRetryAllowed are both true, in which case nothing
    * is shown here. Example: showOrderError passes a null spec, so canRequestCqe is false,
    * allowsRetryDialog is false, and setMessageState shows the plain text.
    */
   public void requestCqeMessage(String message, OrderServiceSpec serviceSpec, boolean allowsRetryDialog)
   {
      Account acct = this.getAccount();
      Record record = this.getRecord();
      if (this.canRequestCqe(acct, record, serviceSpec))
      {
         // The dialog is shown before the request so the user sees the text at once; the
         // explanation is added later by updateResponse or marked failed by showDialogOnly.
         this.cqeDialog.showWithService(message, serviceSpec);
         this.sendCqeRequest(serviceSpec, acct, record, new StringCallback<CqeResponse>()
         {
            @Override
            public void onSuccess(CqeResponse response)
            {
               this.handleResponse(response);
            }

            @Override
            public void onResult(String error)
            {
               // Callbacks may arrive off the main thread, so both the success and the failure
               // path post their dialog work to the UI thread.
               BaseTwsPlatform.runOnUiThread(() -> this.handleFailure(error));
            }

            private void handleResponse(CqeResponse response)
            {
               BaseTwsPlatform.runOnUiThread(() -> OrderSubscriptionLogic.this.cqeDialog.updateResponse(response));
            }

            private void handleFailure(String error)
            {
               Logger.error("CQE request fail: " + error);
               // showDialogOnly also sets the failure flag, so a dialog created after this point,
               // on recreation, shows the failure too.
               OrderSubscriptionLogic.this.cqeDialog.showDialogOnly();
            }
         });
      }
      else if (!allowsRetryDialog || !this.isCqeRetryAllowed())
      {
         this.setMessageState(message);
      }

   }

   public void requestCqeMessage(String message, OrderServiceSpec serviceSpec)
   {
      this.requestCqeMessage(message, serviceSpec, false);
   }

   public void requestCqeMessages(List messages, OrderServiceSpec serviceSpec)
   {
      this.requestCqeMessagesWithFlag(messages, serviceSpec, false);
   }

   /**
    * Joins the lines with a newline between them and none at the end: ["A", "B"] gives "A\nB", and
    * an empty list gives an empty message.
    */
   public void requestCqeMessagesWithFlag(List messages, OrderServiceSpec serviceSpec, boolean allowsRetryDialog)
   {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = messages.iterator();

      while(iterator.hasNext())
      {
         String line = (String)iterator.next();
         if (builder.length() > 0)
         {
            builder.append("\n");
         }

         builder.append(line);
      }

      this.requestCqeMessage(builder.toString(), serviceSpec, allowsRetryDialog);
   }

   public void showMessage(String message)
   {
      this.messageDialog.showMessage(message, this.dismissRunnable);
   }

   /**
    * When the user dismisses this message, its state is removed and the session is logged out with
    * MESSAGE_TIMEOUT.
    */
   public void showMessageAndExit(String message)
   {
      this.messageDialog.showMessage(message, new Runnable()
      {
         @Override
         public void run()
         {
            OrderSubscriptionLogic.this.removeState(OrderSubscriptionLogic.this.messageDialog);
            LogoutManager.logout(LogoffReason.MESSAGE_TIMEOUT);
         }
      });
   }

   public OrderSubmitCallback getOrderEvents()
   {
      return this.orderRouter;
   }

   /**
    * Called by WarningDialogHost.continueOrder once every warning has been accepted, unless the
    * order failed without a security type.
    */
   public abstract void onOrderConfirmed(Long orderId, Long conId, String secType);

   public void showOrderMessage(OrderMessage message)
   {
      this.orderMessageDialog.handleMessage(message);
   }

   public void setRefreshRequired(boolean required)
   {
      this.refreshRequired = required;
   }

   public boolean getRefreshRequired()
   {
      return this.refreshRequired;
   }

   /**
    * Hook for order rules; does nothing here.
    */
   public void onOrderRules(OrderRulesType type, JSONObject rules)
   {
   }

   public abstract Record getRecordForOrder();

   public Dialog createPriceDialog()
   {
      return this.orderMessageDialog.getDialog();
   }

   /** The dialog of the order preview (cost report) answer. */
   public Dialog createPreviewDialog()
   {
      return this.cqeDialog.createDialog();
   }

   /** Set while a preview was asked for and not yet sent (e.g. waiting for a permission). */
   public boolean previewRequested;

   public void setPreviewRequested(boolean requested)
   {
      this.previewRequested = requested;
   }

   /** Starts (true) or stops (false) the screen's market data subscriptions. */
   public void startOrStopSubscriptions(boolean subscribe)
   {
      if (subscribe) {
         onStartSubscriptions();
      } else {
         onStopSubscriptions();
      }
   }

   @Override
   public void onStopSubscriptions()
   {
      super.onStopSubscriptions();
      AppConfig config = AppConfig.instance();
      // Each client order id of a reply still awaited is cancelled; the set is then cleared so a
      // later stop does not cancel the same ids again.
      this.pendingOrderIds.forEach((Consumer<String>) config::cancelOrderSubscription);
      this.pendingOrderIds.clear();
   }

   public abstract void notifyClosed();

   @Override
   public SubscribableActivityState createSubscription()
   {
      return null;
   }

   public abstract void clearFailedOrderState();

   /**
    * A status that OrderStatus.isFailed rejects skips onOrderSubmit, but the warnings are posted
    * whatever the status.
    */
   public void onOrderUpdate(Map warnings, Long orderId, Long conId, String secType, String orderStatus)
   {
      if (!OrderStatus.isFailed(orderStatus))
      {
         this.onOrderSubmit(orderId, conId, true);
      }

      this.warningHandler.postWarnings(warnings, orderId, conId, secType, orderStatus);
   }

   public Account getAccount()
   {
      return null;
   }

   /**
    * The warning host's current dialog; createDialog builds it for the first warning left.
    */
   public Dialog createErrorDialog()
   {
      return this.warningHandler.getDialog();
   }

   /**
    * Null or empty ids are ignored, and the set keeps one copy of each id.
    */
   public void addPendingOrderId(String orderId)
   {
      if (StringUtils.isNotEmpty(orderId))
      {
         this.pendingOrderIds.add(orderId);
      }

   }

   /**
    * Busy means the idle hourglass, an order message or a warning is on screen; the loading
    * hourglass and plain message dialogs do not count.
    */
   public boolean isBusy()
   {
      ActivityBaseHolder.DialogState state = this.currentState();
      return state == this.idleState || state == this.orderMessageDialog || state == this.warningHandler;
   }

   /**
    * Posted to the main thread so the state is read there; the refresh through notifyClosed is
    * skipped while the idle hourglass waits for a reply.
    */
   public void refreshOnMainThread()
   {
      AppInstance.instance().post(new Runnable()
      {
         @Override
         public void run()
         {
            if (OrderSubscriptionLogic.this.currentState() != OrderSubscriptionLogic.this.idleState)
            {
               OrderSubscriptionLogic.this.notifyClosed();
            }

         }
      });
   }

   public String localOrderId()
   {
      return null;
   }

   /** Shows the screen again from the current state (on the main thread). */
   public void refreshUi()
   {
      refreshOnMainThread();
   }

   /** The user may cancel the wait for a secondary request (e.g. rules of another order type). */
   public boolean isSecondaryCancelable()
   {
      return true;
   }

   /**
    * A cost report the screen made itself, sent with the order instead of the preview's report;
    * null: the preview's report goes.
    */
   public JSONObject getCostReportOverride()
   {
      return null;
   }

   /**
    * The idle hourglass is removed first so the screen is no longer waiting on a reply when
    * notifyClosed runs.
    */
   public void showLoadingAndRefresh()
   {
      this.removeState(this.idleState);
      this.notifyClosed();
   }

   /**
    * Needs a spec, account and record, a non-empty service id, and a service CqeManager knows; any
    * null spec, as from showOrderError, gives false.
    */
   public boolean canRequestCqe(Account account, Record record, OrderServiceSpec orderServiceSpec)
   {
      return orderServiceSpec != null && account != null && record != null && StringUtils.isNotEmpty(orderServiceSpec.serviceId()) && CqeManager.getSharedInstance().hasService(orderServiceSpec.serviceId());
   }

   /**
    * Builds the request parameters from the record. Example: accountId "A1", null orderId, secType
    * "STK", empty exchange, conid 123 gives {account_id=A1, sec_type=STK, conid=123}; order_id,
    * sec_type and exchange are left out when missing. The record must not be null.
    */
   public final Map buildCqeParams(String orderId, String accountId, Record record)
   {
      Map params = new HashMap();
      params.put("account_id", accountId);
      if (orderId != null)
      {
         params.put("order_id", orderId);
      }

      String secType = record.getSecType();
      if (StringUtils.isNotEmpty(secType))
      {
         params.put("sec_type", secType);
      }

      String exchange = record.getExchange();
      if (StringUtils.isNotEmpty(exchange))
      {
         params.put("exchange", exchange);
      }

      params.put("conid", String.valueOf(record.getConidEx().conid()));
      return params;
   }

   /** The order the screen's fields make, or null when they make none (invalid input). */
   public OrderRequest createOrderRequest2()
   {
      try
      {
         return createOrderRequest();
      } catch (InvalidDataException e)
      {
         return null;
      }
   }

   /**
    * Returns null here; requestCostReportPreview logs and stops when it gets null or an exception.
    */
   public OrderRequest createOrderRequest() throws InvalidDataException
   {
      return null;
   }

   public abstract void onOrderSubmit(Long orderId, Long conId, boolean submitted);

   public boolean allowsPreview()
   {
      return true;
   }

   /** Tries the order again after the server's explanation offered a retry; nothing by default. */
   public void retryOrder()
   {
   }

   /** True when the screen can show the order's printable view. */
   public boolean isPrintViewEnabled()
   {
      return false;
   }

   /**
    * false here, so allowsRetryDialog alone never stops requestCqeMessage from showing plain text.
    */
   public boolean isCqeRetryAllowed()
   {
      return false;
   }

   private orders.AlgoConfigs.AlgoConfig m_ibalgoConfig;

   /** The algo strategy chosen for the order, or null. */
   public orders.AlgoConfigs.AlgoConfig ibalgoConfig()
   {
      return m_ibalgoConfig;
   }

   public void setIbalgoConfig(orders.AlgoConfigs.AlgoConfig config)
   {
      m_ibalgoConfig = config;
   }

   /** A refused order: the server's text is shown as its explanation. */
   public void showOrderError(String error, orders.OrderErrorDetails details)
   {
      // With a null spec canRequestCqe is false, so the error always shows as plain text through
      // setMessageState.
      requestCqeMessage(error, null);
   }

   /** The warnings of a preview, shown as the server's explanations. */
   public void showWarnings(List warnings, String title, boolean allowsRetryDialog)
   {
      // The warnings are joined one per line; with a null spec they show as plain text unless
      // retries are allowed and asked for.
      requestCqeMessagesWithFlag(warnings, null, allowsRetryDialog);
   }

   /** An order request went out under this request id: it counts as pending until answered. */
   public void onOrderRequestSent(String requestId)
   {
      // A null id is skipped here, and addPendingOrderId also skips an empty one.
      if (requestId != null)
         addPendingOrderId(requestId);
   }

   /** The rules of a new order could not be had: the user is told why. */
   public void showRulesError(String message)
   {
      showMessage(message);
   }

   /** The messages of an order preview, shown as the server's explanations. */
   public void showPreviewMessages(List messages, int level, boolean allowsRetryDialog)
   {
      requestCqeMessagesWithFlag(messages, null, allowsRetryDialog);
   }

   public void showError(String message, OrderServiceSpec serviceSpec, boolean allowsRetryDialog)
   {
      requestCqeMessage(message, serviceSpec, allowsRetryDialog);
   }

   /** True while the screen changes an order that was placed already. */
   public boolean isModifyMode()
   {
      return false;
   }

   /**
    * Shows the text with no completion Runnable given.
    */
   public void setMessageState(String message)
   {
      this.messageDialog.showText(message);
   }

   public JSONObject getCostReportJson()
   {
      return this.costReportJson;
   }

   public OrderPreview getOrderPreview()
   {
      return null;
   }

   public Record getRecord()
   {
      return null;
   }

   /**
    * Needs a live activity and a non-empty service id; if either is missing the error is logged
    * and the callback is never called, so the dialog keeps only its text.
    */
   public void sendCqeRequest(OrderServiceSpec orderServiceSpec, Account account, Record record, StringCallback stringCallback)
   {
      Activity ma = this.activity();
      if (ma == null)
      {
         this.logger().err(".requestCqeMessage request failed due activity is null");
      }
      else
      {
         String serviceId = orderServiceSpec.serviceId();
         if (StringUtils.isEmpty(serviceId))
         {
            this.logger().err(".requestCqeMessage request failed due serviceId is null");
         }
         else
         {
            // The order id may be null, and no second parameter map is sent; the options come from
            // the spec.
            CqeManager.getSharedInstance().requestMessage(ma, serviceId, this.buildCqeParams(orderServiceSpec.orderId(), account.accountId(), record), (Map) null, orderServiceSpec.options(), stringCallback);
         }
      }
   }

   /**
    * Asks for a preview with a cost report and saves the report as a PDF. It skips the request
    * when a preview is given, has no order id, and its status is missing or one for which
    * OrderStatus.orderDone is true. A null preview, or one with an order id, always goes on. An
    * invalid or missing order request is logged and nothing is started.
    */
   public void requestCostReportPreview(OrderPreview preview)
   {
      Object obj;
      if (preview != null && preview.hasStatus())
      {
         obj = preview.status();
      }
      else
      {
         obj = null;
      }

      if (preview != null && !StringUtils.isNotEmpty(preview.orderId()) && (obj == null || OrderStatus.orderDone(obj.toString())))
      {
         Logger.log(String.format("OrderSubscriptionLogic ignored to request Cost Report Order preview since order status is '%s'", obj), true);
      }
      else
      {
         OrderRequest request;
         try
         {
            request = this.createOrderRequest();
         }
         catch (InvalidDataException e)
         {
            Logger.errorWithCause(String.format("requestOrderPreviewWithIbkrEuCostReport: OrderPreview request failed due '%s'", e.getMessage()), e);
            return;
         }

         if (request == null)
         {
            Logger.error("requestOrderPreviewWithIbkrEuCostReport: Could not create order request.");
            return;
         }

         // Started before the request so each callback can tell whether this hourglass is still
         // current or was cancelled.
         loadingState.start();
         OrderPreviewRequest previewRequest = new OrderPreviewRequest();
         request.fillPreviewRequest(previewRequest);
         // Asks the server to include the cost report in the preview answer.
         previewRequest.addField(FieldTags.COST_REPORT.withValue(true));

         AppConfig.instance().requestOrderPreview(previewRequest, new OrderPreviewCallbackHolder(new OrderPreviewCallback()
         {
            @Override
            public void onFailed(String message, OrderServiceSpec serviceSpec)
            {
               Logger.error(String.format("IBKR Cost Report OrderPreview request failed due '%s'", message));
               // Acts only while this request still holds the screen; if the user stopped the
               // hourglass, the failure is only logged.
               if (OrderSubscriptionLogic.this.currentState() == OrderSubscriptionLogic.this.loadingState)
               {
                  removeState(loadingState);
                  showError(message, serviceSpec, false);
               }
            }

            @Override
            public void onTimeout(String timeoutMessage)
            {
               // A timeout is handled as a failure with no service spec, so its text shows as a
               // plain message.
               this.onFailed(timeoutMessage, null);
               Logger.error(String.format("IBKR Cost Report OrderPreview request timed out. '%s'", timeoutMessage));
            }

            @Override
            public void onOrderPreviewData(OrderPreviewRequest.OrderPreviewData previewData)
            {
               if (OrderSubscriptionLogic.this.currentState() != OrderSubscriptionLogic.this.loadingState)
               {
                  Logger.error("requestOrderPreviewWithIbkrEuCostReport: hourglass canceled, skip order preview response");
                  return;
               }
               if (AppConfig.isVerboseLogging())
               {
                  Logger.log("requestOrderPreviewWithIbkrEuCostReport OrderPreview data:" + previewData, true);
               }
               // Cleared for each answer so a report from an earlier preview is never reused.
               costReportJson = null;
               // With the simulation flag on, the fixed sample replaces the server's report even
               // when the server sent one.
               if (previewData.hasEuCostReport() || FeatureFlags.EU_COST_REPORT_SIMULATION.isEnabled())
               {
                  if (FeatureFlags.EU_COST_REPORT_SIMULATION.isEnabled())
                  {
                     // Sample report used while the simulation flag is on
                     try
                     {
                        // A parse failure here leaves costReportJson null, which the
                        // missing-report branch below handles.
                        costReportJson = new JSONObject("{\"lang\":\"en\",\"template\":\"EU_COST_OPENING\",\"xmlData\":\"<EUCostReport>\\n  <clientName>ABC Enterprices</clientName>\\n  <accountNumber>U987655</accountNumber>\\n  <accountCurrency>EUR</accountCurrency>\\n  <contractIsin>JE00B1VS3333</contractIsin>\\n  <contractName>PHAG</contractName>\\n  <tradingCurrency>EUR</tradingCurrency>\\n  <direction>LONG</direction>\\n  <orderValueInTrdCcy>32,258</orderValueInTrdCcy>\\n  <investmentInBaseCcy>10,000</investmentInBaseCcy>\\n  <holdingPeriod>5</holdingPeriod>\\n  <totalInvestmentServicesCost value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  <totalFinancialInstrumentCost value=\\\"2.2\\\" percent=\\\"0.02%\\\"/>\\n  <totalThirdPartyPaymentsReceived value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <totalAggregatedCost value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  <ccInvestmentServices>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"38.72\\\" percent=\\\"0.39%\\\"/>\\n  </ccInvestmentServices>\\n  <ccCommissions>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <total value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  </ccCommissions>\\n  <ccExchangeFees>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccExchangeFees>\\n  <ccStampTaxes>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccStampTaxes>\\n  <ccFinancingCosts>\\n  <onGoing value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  <total value=\\\"6.46\\\" percent=\\\"0.06%\\\"/>\\n  </ccFinancingCosts>\\n  <ccBorrowFees>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccBorrowFees>\\n  <ccInvstSrvcOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInvstSrvcOther>\\n  <ccFinInstrumentCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccFinInstrumentCost>\\n  <ccSpreadCost>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccSpreadCost>\\n  <ccMgmtFees>\\n  <onGoing value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  <total value=\\\"2.20\\\" percent=\\\"0.02%\\\"/>\\n  </ccMgmtFees>\\n  <ccFinInstrOther>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccFinInstrOther>\\n  <ccAncillaryServices>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncillaryServices>\\n  <ccAncServOther>\\n  <onGoing value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccAncServOther>\\n  <ccTpartyPayements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccTpartyPayements>\\n  <ccInducements>\\n  <transactional value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  </ccInducements>\\n  <ccGrandTotal>\\n  <oneOff value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <onGoing value=\\\"8.66\\\" percent=\\\"0.09%\\\"/>\\n  <transactional value=\\\"32.26\\\" percent=\\\"0.32%\\\"/>\\n  <incidental value=\\\"-\\\" percent=\\\"0.00%\\\"/>\\n  <total value=\\\"40.91\\\" percent=\\\"0.41%\\\"/>\\n  </ccGrandTotal>\\n  </EUCostReport>\"}");
                     }
                     catch (JSONException e)
                     {
                        Logger.error("AllowedFeatures.s_ibkrUuCostReportSimulation simulation fail");
                     }
                  }
                  else
                  {
                     costReportJson = previewData.euCostReport();
                  }
               }
               // costReportJson is cleared for each response, so this branch runs when this
               // response gave no report.
               if (costReportJson == null)
               {
                  Logger.error("requestOrderPreviewWithIbkrEuCostReport: cannot request pdf because message.euCostReport() is missing");
                  removeState(loadingState);
                  showError(AndroidResources.getString(StringIds.cost_report_missing));
               }
               else
               {
                  // The target gets the loading hourglass, so the PDF fetch carries on the same
                  // busy state that this request started.
                  OrderUtils.fetchCostReport(costReportJson, new CostReportFileTarget(OrderSubscriptionLogic.this, loadingState)
                  {
                     @Override
                     public File targetFile()
                     {
                        OrderTicketBase record = OrderSubscriptionLogic.this.getRecord();
                        String recordKey = "";
                        if (record != null && StringUtils.isNotEmpty(record.symbol()))
                        {
                           recordKey = record.symbol() + "_";
                        }
                        // Saved in the public Downloads folder with second precision: symbol "ABC"
                        // at 1700000000123 ms gives "ABC_cost_impact_1700000000.pdf"; with no
                        // symbol the prefix is left out.
                        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), recordKey + "cost_impact_" + (System.currentTimeMillis() / 1000L) + ".pdf");
                     }
                  });
               }
            }
         }));
      }
   }

   public boolean isEuCostReportEnabled()
   {
      return false;
   }

   /**
    * Holds the warnings of one order update and shows them one dialog at a time; each accepted
    * warning is removed until none remain, and then the order is confirmed or cleared.
    */
   public class WarningDialogHost extends ActivityBaseHolder.DialogHost
   {

      /**
       * Warning name to OrderWarningEntry; the entries are copied in by applyWarnings.
       */
      public final Map warnings;
      /**
       * Warning name to the DialogTimer that fetches its explanation, so a dialog rebuilt for the
       * same warning does not fetch it again.
       */
      public final Map warningDialogs;
      public String orderStatus;
      public Long orderId;
      public Long conId;
      public String secType;
      /**
       * Set by continueOrder while warnings remain, so the host asks to show the next one; reset
       * clears it.
       */
      public boolean pending;

      public WarningDialogHost()
      {
         this.warnings = new HashMap();
         this.warningDialogs = new HashMap();
      }

      @Override
      public boolean isPending()
      {
         return this.pending;
      }

      @Override
      public void reset()
      {
         this.pending = false;
         super.reset();
      }

      /**
       * Builds a dialog for the first key of the HashMap, an order that insertion does not fix. It
       * returns null when there are no warnings or no activity. For a warning that has an
       * explanation, one DialogTimer per key is created and its request sent; the timer calls
       * refreshDialog when the answer arrives.
       */
      @Override
      public Dialog createDialog()
      {
         BaseActionDialog dialog = null;
         if (!this.warnings.isEmpty())
         {
            Iterator iterator = this.warnings.keySet().iterator();
            if (iterator.hasNext())
            {
               String warningKey = (String)iterator.next();
               OrderWarning.OrderWarningEntry warning = (OrderWarning.OrderWarningEntry)this.warnings.get(warningKey);
               String message = warning.message();
               if (Logger.isDebugEnabled())
               {
                  Logger.debug(MessageBuilder.concat("  Warning[", warningKey, "]: ", message));
               }

               Activity ma = OrderSubscriptionLogic.this.activity();
               if (ma != null)
               {
                  boolean isCqeWarning = warning.isCqe();
                  DialogTimer warningTimer = null;
                  if (isCqeWarning)
                  {
                     warningTimer = (DialogTimer)this.warningDialogs.get(warningKey);
                     if (warningTimer == null)
                     {
                        warningTimer = new DialogTimer(this::refreshDialog);
                        this.warningDialogs.put(warningKey, warningTimer);
                        CqeManager.getSharedInstance().requestMessage(ma, warning.serviceId(), null, null, warning.options(), warningTimer);
                     }
                  }

                  // The warning name is the dialog's message key, which refreshDialog uses to find
                  // the timer.
                  dialog = new BaseActionDialog(ma, 16, warningKey, true, this.isRecreated(), LayoutIds.warning_dialog, null, warning.isCqe());
                  dialog.setMessageText(BaseUIUtil.htmlToSpanned(message));
                  dialog.setTitle(AndroidResources.getString(StringIds.warning_title));
                  // The OK button accepts this warning and moves to the next one.
                  dialog.setButton(BaseActionDialog.BUTTON_OK, null, null, text -> this.onWarningAccepted(warningKey, text));
                  if (warning.isCqe())
                  {
                     // warningTimer is set above whenever isCqe is true; a failed fetch hides the
                     // explanation area, otherwise it shows whatever the timer has so far.
                     if (warningTimer.isFailed())
                     {
                        dialog.hideExplanation();
                     }
                     else
                     {
                        dialog.showExplanation(warningTimer.result());
                     }
                  }
               }
            }
         }
         return dialog;
      }

      @Override
      public int getDialogId()
      {
         return 16;
      }

      /**
       * Finds the timer through the shown dialog's message key and updates the explanation;
       * nothing is done when no dialog is shown or the key has no timer.
       */
      public void refreshDialog()
      {
         Dialog dialog = this.getDialog();
         if (dialog != null)
         {
            BaseActionDialog actionDialog = (BaseActionDialog)dialog;
            DialogTimer timer = (DialogTimer)this.warningDialogs.get(actionDialog.messageKey());
            if (timer != null)
            {
               if (timer.isFailed())
               {
                  actionDialog.hideExplanation();
               }
               else
               {
                  actionDialog.showExplanation(timer.result());
               }
            }
         }

      }

      /**
       * Removes the warning and its timer, then marks the dialog not shown so the next state
       * update builds a dialog for the next warning.
       */
      public final void onWarningAccepted(String msgname, String text)
      {
         this.warnings.remove(msgname);
         this.warningDialogs.remove(msgname);
         this.setShown(false);
         this.continueOrder();
      }

      /**
       * Replaces all state with the new update: old timers are dropped and the old dialog is
       * dismissed before updateState picks the next state.
       */
      public final void applyWarnings(String orderStatus, Long orderId, Long conId, String secType, Map warnings)
      {
         this.orderStatus = orderStatus;
         this.orderId = orderId;
         this.conId = conId;
         this.secType = secType;
         this.warnings.clear();
         this.warnings.putAll(warnings);
         this.warningDialogs.clear();
         this.setShown(false);
         this.dismissDialog();
         OrderSubscriptionLogic.this.updateState();
      }

      // Shows the next warning, or finishes the order once all warnings are accepted
      public final void continueOrder()
      {
         if (this.warnings.isEmpty())
         {
            if (OrderStatus.isFailed(this.orderStatus) && StringUtils.isEmpty(this.secType))
            {
               OrderSubscriptionLogic.this.clearFailedOrderState();
            }
            else
            {
               OrderSubscriptionLogic.this.onOrderConfirmed(this.orderId, this.conId, this.secType);
            }
         }
         else
         {
            // Warnings remain: pending makes this host ask to show again, and updateState shows
            // the next warning.
            this.pending = true;
            OrderSubscriptionLogic.this.updateState();
         }

      }

      /**
       * Posted to the main thread; the map is read by applyWarnings when it runs, and its entries
       * are copied there.
       */
      public final void postWarnings(Map warnings, Long orderId, Long conId, String secType, String orderStatus)
      {
         Runnable runnable = () -> OrderSubscriptionLogic.WarningDialogHost.this.applyWarnings(orderStatus, orderId, conId, secType, warnings);
         AppInstance.instance().post(runnable);
      }
   }

   /**
    * Dialog state for an order message from the server; its dialog sends the user's answer back as
    * a reply.
    */
   public class OrderMessageDialogHost extends ActivityBaseHolder.DialogHost
   {
      /**
       * Replaced by handleMessage for each new message and read by createDialog, so the dialog
       * always shows the latest message.
       */
      public OrderMessageDialog messageHandler;
      public boolean messagePending;

      public OrderMessageDialogHost()
      {
      }

      @Override
      public boolean isPending()
      {
         return this.messagePending;
      }

      @Override
      public void reset()
      {
         this.messagePending = false;
         super.reset();
      }

      @Override
      public Dialog createDialog()
      {
         // No dialog is built without an activity; the router and host are attached through show
         // before the dialog is built.
         return OrderSubscriptionLogic.this.activity() == null ? null : this.messageHandler.show(OrderSubscriptionLogic.this, OrderSubscriptionLogic.this.activity(), OrderSubscriptionLogic.this.orderRouter, this.isRecreated());
      }

      @Override
      public int getDialogId()
      {
         return 13;
      }

      /**
       * Runs on the main thread: marks the host not shown, builds the new message dialog,
       * dismisses the old one, sets pending and lets updateState show it.
       */
      public final void handleMessage(OrderMessage message)
      {
         Runnable runnable = new Runnable()
         {
            @Override
            public void run()
            {
               if (Logger.isDebugEnabled())
               {
                  Logger.debug(MessageBuilder.concat("  msgId=", message.messageIds(), ", text: ", message.texts()));
               }

               boolean notificationDelivery = message.isNotificationDelivery();
               ExpiryData expiry = message.options();
               if (Logger.isDebugEnabled())
               {
                  Logger.debug(MessageBuilder.join("   options: ", expiry));
               }

               OrderMessageDialogHost.this.setShown(false);
               // The buttons come from the message's options, so options must not be null here.
               OrderMessageDialogHost.this.messageHandler = new OrderMessageDialog(expiry.buttons(), message.messageIds(), message.texts(), message.keys(), message.title(), notificationDelivery, message.orderId(), message.isConfirmation(), message.extraLines());
               OrderMessageDialogHost.this.dismissDialog();
               OrderMessageDialogHost.this.messagePending = true;
               OrderSubscriptionLogic.this.updateState();
            }
         };
         AppInstance.instance().post(runnable);
      }
   }

   /**
    * Message dialog that also shows a server explanation; the response and failure flag are kept
    * so a recreated dialog looks the same.
    */
   public class OrderPreviewDialogHost extends ActivityBaseHolder.MessageDialogHost
   {
      public CqeResponse cqeResponse;
      public boolean cqeFlag;
      public OrderServiceSpec cqeServiceSpec;

      /**
       * Builds the dialog from the last response and spec, and shows failure when a fetch already
       * failed, so recreation keeps the failure view.
       */
      @Override
      public Dialog createMessageDialog(Activity activity, String message, Runnable completion)
      {
         ExplanationDialogs explanationDialog = ExplanationDialogs.create(activity, message, this.cqeResponse, completion, this.cqeServiceSpec);
         if (cqeFlag)
         {
            explanationDialog.showFailure();
         }
         return explanationDialog;
      }

      /**
       * A plain message starts with no response and no failure flag, so no explanation state from
       * an earlier message carries over.
       */
      @Override
      public void showMessage(String df, Runnable onUserFeedback)
      {
         this.cqeResponse = null;
         this.cqeFlag = false;
         super.showMessage(df, onUserFeedback);
      }

      /**
       * Sets the failure flag for dialogs built later and shows failure on the current one if
       * there is one.
       */
      public void showDialogOnly()
      {
         cqeFlag = true;
         Dialog dialog = this.getDialog();
         if (dialog != null)
         {
             ((ExplanationDialogs)dialog).showFailure();
         }
      }

      /**
       * The spec is stored before the text is shown so createMessageDialog can pass it to the
       * explanation dialog.
       */
      public void showWithService(String message, OrderServiceSpec serviceSpec)
      {
         this.cqeServiceSpec = serviceSpec;
         this.showText(message);
      }

      /**
       * Stores the response for dialogs built later and fills in the current dialog if one is on
       * screen.
       */
      public void updateResponse(CqeResponse response)
      {
         this.cqeResponse = response;
         Dialog dialog = this.getDialog();
         if (dialog != null)
         {
            ((ExplanationDialogs) dialog).setResponse(response);
         }

      }
   }

   /**
    * Dialog content for one order message; each button sends the entered text as a reply for this
    * order id.
    */
   public static class OrderMessageDialog extends OrderMessageBuilder
   {
      public OrderSubmitCallback orderRouter;
      public OrderSubscriptionLogic parentHost;
      public final Long orderId;

      public OrderMessageDialog(String[] buttons, List titles, List messages, List keys, String title, boolean isNotificationDelivery, Long orderId, boolean message, List extraLines)
      {
         super(buttons, (String[])null, titles, messages, keys, title, isNotificationDelivery, message, extraLines, true);
         this.orderId = orderId;
      }

      /**
       * Does nothing until show has set the host. Starts the idle hourglass, sends the reply with
       * the title, order id, entered text and dialog state, and records the returned client order
       * id so onStopSubscriptions can cancel it.
       */
      private void submitOrder(BaseActionDialog dialog, String password)
      {
         OrderSubscriptionLogic host = this.parentHost;
         if (host != null)
         {
            host.clearPending();
            OrderMessage answer = new OrderMessage(this.getTitle(), this.orderId, password, super.computeShowState(dialog));
            String clientOrderId = AppConfig.instance().sendOrderMessageReply(answer, this.orderRouter);
            this.parentHost.addPendingOrderId(clientOrderId);
         }

      }

      @Override
      public BaseActionDialog.ActionCallback createButtonListener(BaseActionDialog dialog)
      {
         return text -> this.submitOrder(dialog, text);
      }

      /**
       * Attaches the host and router that submitOrder needs and builds the dialog with the same
       * id, 13, that OrderMessageDialogHost reports.
       */
      public Dialog show(OrderSubscriptionLogic host, Activity ma, OrderSubmitCallback router, boolean read)
      {
         this.parentHost = host;
         this.orderRouter = router;
         return super.build(ma, 13, read);
      }
   }

   /**
    * The listener now subscribed on the record, kept so the next call can unsubscribe it first.
    */
   private q7.ExitStrategyController recordListener;

   /**
    * Runs the listener on each price update of the order's record (the last listener set replaces
    * the one before).
    */
   public void setRecordListener(final Runnable listener)
   {
      Record record = getRecord();
      if (recordListener != null)
      {
         record.unsubscribeKeepState(recordListener, true);
      }
      recordListener = new q7.ExitStrategyController(r -> listener.run(),
            new marketdata.IntFlags(marketdata.ColumnIds.LAST_PRICE, marketdata.ColumnIds.MARK_PRICE));
      if (record.subscribeInternal(recordListener, true))
      {
         AppConfig.instance().sendSubscriptionUpdate(record);
      }
   }
}
