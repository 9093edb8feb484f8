/*
 * Drives the live orders list through a LiveOrdersTable whose anonymous PortfolioState appends
 * child order, placeholder and clarification rows around the order rows and strips them again
 * before removal. The table starts and stops together with the account listener from the base, is
 * bound to the current account on start and is released when the fragment detaches. Contract
 * changes and account updates both end in requestRefresh. Cancel results and table errors share
 * one CancelFailureHandler.
 */
package app.orders.ui2;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.liveorders.OrdersFragment;
import zenralio.activity.orders.OrderRowBuilder;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentStorage;

import crypto.ContractClarificationOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contracts2.ConidEx;
import app.contracts2.ContractOpener;

import clarification.ClarificationCache;

import contract.ContractDetailsBuilder;

import control.AppConfig;

import tables.ListFilter;
import tables.PortfolioState;
import tables.TableSort;

import ordertable.ClarificationRow;
import ordertable.LiveOrdersTable;
import ordertable.OrderRow;
import ordertable.PlaceholderRow;

import rows.EditableRow;

import marketdata.ColumnIds;

import orders.BaseLogic;
import orders.LiveOrderStatusFilterFlagType;
import orders.OrderCancelCallback;
import orders.OrderEntry;
import orders.OrderStatus2;

import utils.ArrayUtils;
import utils.Logger;

import strings.StringUtils;

public class LiveOrdersSubscription extends AbstractOrdersSubscription {
  /**
   * Columns every live orders table requests; buildColumnIds copies this fixed-size list before
   * adding optional columns.
   */
  public static final List<Integer> BASE_COLUMN_IDS = Arrays.asList(
      ColumnIds.SYMBOL,
      ColumnIds.SIDE,
      ColumnIds.SIZE,
      ColumnIds.FILLED,
      ColumnIds.PRICE,
      ColumnIds.STATUS,
      ColumnIds.STATUS_TEXT,
      ColumnIds.CONTRACT_DESCRIPTION,
      ColumnIds.LISTING_EXCHANGE,
      ColumnIds.AVERAGE_PRICE,
      ColumnIds.ORDER_ID,
      ColumnIds.PARENT_ORDER_ID,
      ColumnIds.ORDER_DESCRIPTION,
      ColumnIds.COMBO_LEGS,
      ColumnIds.ALLOWED_ACTIONS
  );
  /**
   * Status ids the table model appends to its column2 ids, also returned by
   * getCancellableStatusIds.
   */
  public final static List<Integer> ORDER_STATUS_IDS = Arrays.asList(
      OrderStatus2.CANCELLED,
      OrderStatus2.SUBMITTED,
      OrderStatus2.PENDING_CANCEL,
      OrderStatus2.PENDING_SUBMIT,
      OrderStatus2.INACTIVE,
      OrderStatus2.PRE_SUBMITTED
  );
  /**
   * cancelProcessor never refreshes. cancelAndRefreshProcessor refreshes when a successful cancel
   * returns no message.
   */
  final public ActivityBaseHolder.CancelFailureHandler cancelFailureHandler = new ActivityBaseHolder.CancelFailureHandler();
  final public OrderCancelCallback cancelProcessor = new CancelOrderProcessor();
  final public OrderCancelCallback cancelAndRefreshProcessor = new CancelOrderProcessor(true);
  final public ActivityBaseHolder.RefreshCallback refreshCallback = new ActivityBaseHolder.RefreshCallback();
  public Intent intent = null;
  public final LiveOrdersTable tableModel;

  public LiveOrdersSubscription(ConidEx conidEx, BaseSubscription.SubscriptionKey key) {
    super(key);
    // Column ids are computed once from the stored settings at construction, and the table starts
    // with TableSort.DEFAULT as its init mode.
    this.tableModel = new LiveOrdersTableModel(conidEx, buildColumnIds(), TableSort.DEFAULT);
  }

  /**
   * Always false here, so addRows never builds child order rows unless a subclass overrides this.
   */
  public boolean shouldShowChildOrders() {
    return false;
  }

  public static ActivityBaseHolder.RefreshCallback getRefreshCallback(LiveOrdersSubscription subscription) {
    return subscription.refreshCallback;
  }

  public static ActivityBaseHolder.CancelFailureHandler getCancelFailureHandler(LiveOrdersSubscription subscription) {
    return subscription.cancelFailureHandler;
  }

  public static List<Integer> getCancellableStatusIds() {
    return ORDER_STATUS_IDS;
  }

  public static List<Integer> buildColumnIds() {
    // Arrays.asList is fixed-size, so the base list is copied before adding; with both settings
    // on, the result is the 15 base ids followed by OUTSIDE_RTH and TIME_IN_FORCE, 17 in all.
    final List<Integer> columns = new ArrayList<>(BASE_COLUMN_IDS);
    if (PersistentStorage.instance.showOutsideRthColumn()) {
      columns.add(ColumnIds.OUTSIDE_RTH);
    }
    if (PersistentStorage.instance.showTimeInForceColumn()) {
      columns.add(ColumnIds.TIME_IN_FORCE);
    }
    return columns;
  }

  @Override
  public void unbindFragment(BaseActivityCallbacks fragment) {
    ((OrdersFragment)fragment).unbindTable();
  }

  @Override
  public void bindFragment(final BaseActivityCallbacks fragment) {
    ((OrdersFragment)fragment).bindTable();
  }

  @Override
  public void onStart() {
    // The base start registers the account listener first; then the table starts and is bound to
    // the account that is current at this moment.
    super.onStart();
    tableModel.start();
    bindAccount(AppConfig.getInstance().getCurrentAccount());
  }

  @Override
  public void onStop() {
    super.onStop();
    tableModel.stop();
  }

  public void changeConid(ConidEx newConidEx) {
    logger().log(".changeConidEx new ConidEx = " + newConidEx);
    tableModel.setConidEx(newConidEx);
    requestRefresh();
  }

  public Intent getIntent() {
    return intent;
  }

  public void setIntent(Intent intent) {
    this.intent = intent;
  }

  public LiveOrdersTable getTableModel() {
    return tableModel;
  }

  public class LiveOrdersTableModel extends LiveOrdersTable {
    public LiveOrdersTableModel(ConidEx conidEx, List<Integer> columnIds, int initMode) {
      super(conidEx, columnIds, initMode);
    }

    @Override
    public String getTableName() {
      return "LiveOrdersTableModel";
    }

    @Override
    public List<Integer> getColumn2Ids() {
      // Adds to a copy so the list returned by the base stays unchanged; the result is the base
      // ids followed by the six cancellable status ids.
      final List<Integer> columns = new ArrayList<>(super.getColumn2Ids());
      columns.addAll(getCancellableStatusIds());
      return columns;
    }

    @Override
    public void onTableError(String msg) {
      // Table errors are reported through the same handler as failed cancels.
      getCancelFailureHandler(LiveOrdersSubscription.this).onFailure(msg);
    }

    @Override
    public PortfolioState createRowModel(final ConidEx conidEx, final List<Integer> columnIds, int activeStatusFlags) {
      // Builds a new row model on each call; the argument after the filter flag type is true only
      // when a contract is given, and the model reports itself as never online.
      return new PortfolioState(this,
          this,
          conidEx,
          getColumn2Ids(),
          columnIds,
          activeStatusFlags,
          getSortOrder(),
          getStatusFilter(),
          false,
          LiveOrderStatusFilterFlagType.getBySharedPref(),
          conidEx != null,
          null) {
        // Non-null if this order list has orders for unclarified contracts
        private ClarificationRow clarificationRow;
        /**
         * Child order rows added in {@link #addRows} and removed again in {@link #removeRows}.
         */
        private final List<EditableRow> extraRows = new ArrayList<>();

        // True for rows whose order is not inactive and carries non-empty conidEx text; addRows
        // uses the first such row to offer clarification.
        public static boolean isTerminal(EditableRow row) {
          OrderRow or = (OrderRow) row;
          if (or.isInactive()) return false;
          return StringUtils.isNotEmpty(or.getOrder().getConidExText());
        }

        @Override
        public void addRows(List<EditableRow> activeRows, boolean isResetColumn) {
          // restored is true when no child rows are held, so child rows are built on the first
          // pass after removeRows cleared them or when the column set is reset, and are not
          // duplicated otherwise.
          final boolean showChildOSell = shouldShowChildOrders(),
              restored = extraRows.isEmpty();
          if (showChildOSell && (restored || isResetColumn)) {
            extraRows.addAll(OrderRowBuilder.createChildRows(activeRows));
            activeRows.addAll(extraRows);
          }
          // The placeholder follows the data rows and goes only into a non-empty list, counting
          // any child rows just added.
          if (AppConfig.getInstance().getSettings().isPlaceholderRowEnabled() && (!activeRows.isEmpty())) {
            activeRows.add(placeholderRow);
          }
          final List<EditableRow>
              terminals = ArrayUtils.filter(activeRows, row -> isTerminal((EditableRow) row));
          if (Logger.isNotEmpty(terminals)) {
            final String terminalConidEx = ((OrderRow) terminals.get(0)).getOrder().getConidExText();
            // Only the first matching row's contract is offered, and only when the cache allows a
            // request for it; the new row is kept so removeRows and onClarificationToggled can
            // find it.
            if (ClarificationCache.getInstance().canRequest(terminalConidEx, ContractClarificationOrigin.POSITION_LIST)) {
              final var self = this;
              activeRows.add(this.clarificationRow = new ClarificationRow(terminalConidEx, (checked) -> self.onClarificationToggled(checked)));
            }
          }
          super.addRows(activeRows, isResetColumn);
        }

        public final void onClarificationToggled(final boolean checked) {
          // Looks the row up in the table's current rows; if it is absent (-1) the toggle does
          // nothing, otherwise checked shows it and unchecked hides it.
          final int pos = LiveOrdersTableModel.this.getRows().indexOf(this.clarificationRow);
          if (pos != -1) {
            if (checked)
              LiveOrdersTableModel.this.showRow(pos);
            else
              LiveOrdersTableModel.this.hideRow(pos);
          }
        }

        @Override
        public void removeRows(List<EditableRow> modelRows) {
          // Strips every row addRows appended, then clears extraRows so the next addRows builds
          // child rows again.
          if (this.clarificationRow != null) {
            modelRows.remove(this.clarificationRow);
          }
          modelRows.remove(placeholderRow);
          modelRows.removeAll(extraRows);
          extraRows.clear();
          super.removeRows(modelRows);
        }

        @Override
        public boolean isOnline() {
          return false;
        }

        // Added after the rows when the settings enable it
        private final PlaceholderRow placeholderRow = new PlaceholderRow();
      };
    }
  }

  public void openOrderDetails(final OrderEntry order) {
    final FragmentActivity activity = (FragmentActivity) activity();
    ConidEx conidEx = new ConidEx(order.getConidEx());
    // Nothing opens without a live, non-finishing activity, or when the contract id is empty.
    if ((activity == null) || activity.isFinishing() || ConidEx.isEmpty(conidEx)) {
      return;
    }
    // Requests contract details for the order's contract, typed with the order's contract type.
    new ContractOpener().handleContractRequest(
        new ActivityBaseHolder.MdRequestHourglassState(),
        activity,
        new ContractDetailsBuilder.ContractDetailsRequest(conidEx).withType(order.getContractType()),
        null,
        false,
        false
    );
  }

  public OrderCancelCallback getCancelAndRefreshProcessor() {
    return cancelAndRefreshProcessor;
  }

  public OrderCancelCallback getCancelProcessor() {
    return cancelProcessor;
  }

  @Override
  public boolean setFilter(ListFilter ft, boolean updatePreferences) {
    logger().log("setFilter " + ft);
    // An equal filter is a no-op that returns false; otherwise the filter is stored and true
    // signals the change.
    if (StringUtils.areEqual(getFilter(), ft))
      return false;
    storeFilter(ft);
    return true;
  }

  @Override
  public void onDetachFragment(BaseActivityCallbacks fragment) {
    tableModel.release();
    super.onDetachFragment(fragment);
  }


  public final class CancelOrderProcessor implements OrderCancelCallback {
    /**
     * Set only by the one-argument constructor; the no-argument form leaves it false.
     */
    public final boolean refreshIfNoMessage;

    public CancelOrderProcessor() {
      this(false);
    }

    public CancelOrderProcessor(boolean refreshIfNoMessage) {
      this.refreshIfNoMessage = refreshIfNoMessage;
    }

    @Override
    public void onCancelFailed(String msg) {
      logger().err("CancelOrderProcessor.fail Order cancel failed: " + msg);
      getCancelFailureHandler(LiveOrdersSubscription.this).onFailure(msg);
    }

    @Override
    public void onCancelSucceeded(BaseLogic logic) {
      String message = logic.getMessage();
      // The detailed log string is built only when extended logging is enabled.
      if (logger().extLogEnabled()) {
        logger().debug("CancelOrderProcessor.requestCancelOrder OK: " + message + ", failureList=" + logic.getFailureList());
      }
      // A success that still carries a message is shown through the failure handler like a
      // failure, and then no refresh happens even when refreshIfNoMessage is set.
      if (StringUtils.isNotEmpty(message)) {
        getCancelFailureHandler(LiveOrdersSubscription.this).onFailure(message);
      } else if (refreshIfNoMessage) {
        getRefreshCallback(LiveOrdersSubscription.this).refresh();
      }
    }
  }



}
