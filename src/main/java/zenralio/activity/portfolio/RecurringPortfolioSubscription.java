/*
 * Keeps the active recurring-order records for a portfolio page and the market-data subscriptions
 * behind them. A background load reads orders from RecurringOrderDatabase, maps them to records by
 * contract id and drops deleted ones. If the list changed, due records of the old list are
 * released; then every record is subscribed and the newly subscribed ones are pushed to the
 * platform. Counter and recurring investment updates reach the bound RecurringPortfolioPage on the
 * UI thread. The last counter values are kept so they can be replayed to a newly bound page.
 */
package zenralio.activity.portfolio;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.TwsApp;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.recurringinvestment.RecurringInvestmentListener;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

import control.AppConfig;
import control.Record;
import control.RecordFieldSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import orders.RecurringOrder;

import portfolio.CounterListener;
import portfolio.CounterRegistry;
import portfolio.CounterRepository;

import control.RecordListener;

import storage.RecurringOrderDatabase;

import strings.StringUtils;

public abstract class RecurringPortfolioSubscription extends ActivityBaseHolder {

  /**
   * The current active records; reloadRecords replaces them and deleted-record callbacks remove
   * them one by one.
   */
  public final List<Record> records = new ArrayList<>();
  /**
   * Posts a page refresh whenever the recurring investment manager notifies; it is registered only
   * from onSubscribe to onUnsubscribe.
   */
  public final RecurringInvestmentListener recurringRefresh = () -> requestRecurringRefresh();
  /**
   * Opened in the constructor with the application context; loadRecurringRecords flushes and
   * closes it after every read.
   */
  public final RecurringOrderDatabase recordStore;

  /**
   * The last counter values received, or null after a failure or an unsubscribe; they are replayed
   * to a newly bound page.
   */
  public CounterRepository.CounterValues counterFilter;
  /**
   * The bound page's callback; it is cleared on unbind so later counter changes do not reach that
   * page.
   */
  public CounterCallback counterCallback;

  public RecurringPortfolioSubscription(BaseSubscription.SubscriptionKey key) {
    super(key);

    this.recordStore = new RecurringOrderDatabase(TwsApp.getInstance().getApplicationContext());
  }

  /**
   * Each record is subscribed with this listener. getFields calls createRecordFilter, so every
   * call builds a new flag set.
   */
  public final RecordFieldSource recordListener = new RecordFieldSource() {

    @Override
    public IntFlags getFields() {
      return createRecordFilter();
    }

    @Override
    public void onRecordChanged(final Record record) {
      RecordFieldSource.super.onRecordChanged(record);
      // Runs the default handling first, then processes the change in the background.
      runInBackground(() -> handleRecordChange(record));
    }

    private void handleRecordChange(final Record record) {
      if (record.isDeleted()) {
        // A deleted record is released only if unsubscribing this listener returns true; it is
        // then removed and onRecordsChanged fires. A live record updates a bound page that
        // implements RecordListener.
        if (record.unsubscribeKeepState(this, true)) {
          sendRecordsToPlatform(Collections.singletonList(record));
        }
        records.remove(record);
        onRecordsChanged();
      } else {
        BaseActivityCallbacks activity = getBoundFragment();
        if (activity instanceof RecordListener) {
          ((RecordListener) activity).updateFromRecord(record);
        }
      }
    }
  };

  public final CounterListener portfolioListener = new CounterListener() {
    @Override
    public void onCounterFailed(final String accountId) {
      // Both counter callbacks move to the UI thread: a failure clears the filter and an update
      // applies it. In each case the page callback is told before the field is set.
      BaseTwsPlatform.runOnUiThread(this::clearFilter);
    }

    @Override
    public void onCounterUpdated(final CounterRepository.CounterValues counterValues) {
      BaseTwsPlatform.runOnUiThread(() -> applyFilter(counterValues));
    }

    public final void clearFilter() {
      invokeCounter(null);
      counterFilter = null;
    }

    public final void applyFilter(final CounterRepository.CounterValues counterValues) {
      invokeCounter(counterValues);
      counterFilter = counterValues;
    }
  };

  public abstract void onRecordsChanged();

  @Override
  public void unbind(final BaseActivityCallbacks activity) {
    // The page callback is dropped after the superclass unbinds.
    super.unbind(activity);
    counterCallback = null;
  }

  @Override
  public void bind(final BaseActivityCallbacks activity) {
    super.bind(activity);
    // Binding reloads records in the background, takes the page's counter callback and replays the
    // last counter values to it. Trade push ads refresh only when already subscribed.
    scheduleLoadRecords();

    if (activity instanceof RecurringPortfolioPage) {
      RecurringPortfolioPage page = (RecurringPortfolioPage) activity;
      counterCallback = page.getCounterCallback();
      updateCounterCallback();
      if (isSubscribed()) {
        page.refreshTradePushAds();
      }
    }
  }

  @Override
  public void onSubscribe() {
    // Subscribing reloads records, registers the counter and recurring investment listeners, and
    // refreshes ads on a bound page.
    scheduleLoadRecords();
    CounterRegistry.getInstance().addListener(portfolioListener);
    RecurringInvestmentManager.getInstance().addListener(recurringRefresh);

    BaseActivityCallbacks activity = getBoundFragment();

    if (activity instanceof RecurringPortfolioPage) {
      ((RecurringPortfolioPage) activity).refreshTradePushAds();
    }
  }

  @Override
  public void onUnsubscribe() {
    // Release of due records is queued in the background, while the listeners are removed and the
    // counter filter is cleared at once.
    runInBackground(() -> submitFilteredRecords());
    CounterRegistry.getInstance().removeListener(portfolioListener);
    RecurringInvestmentManager.getInstance().removeListener(recurringRefresh);
    counterFilter = null;
  }

  public final void scheduleLoadRecords() {
    runInBackground(() -> reloadRecords());
  }

  /**
   * Builds a new flag set on every call, so each getFields call gets its own instance.
   */
  public IntFlags createRecordFilter() {
    return new IntFlags(
        ColumnIds.SYMBOL,
        ColumnIds.LAST_PRICE,
        ColumnIds.CHANGE,
        ColumnIds.CHANGE_PERCENT,
        ColumnIds.CLOSE_PRICE,
        ColumnIds.COMPANY_NAME,
        ColumnIds.SEC_TYPE,
        ColumnIds.EXCHANGE,
        ColumnIds.CURRENCY);
  }

  public List<Record> loadRecurringRecords() {
    // Maps each stored order to the AppConfig record for its contract id and keeps only records
    // not marked deleted. The store is flushed and closed after every read.
    List<Record> activeRecords =
        this.recordStore.getOrders().stream().map(RecurringPortfolioSubscription::toRecord)
            .filter(RecurringPortfolioSubscription::isActive).collect(Collectors.toList());

    this.recordStore.flush();
    this.recordStore.close();

    return activeRecords;
  }

  public final void reloadRecords() {
    List<Record> reloaded = loadRecurringRecords();
    // When StringUtils.areEqual finds the lists differ, due records of the old list are released
    // before it is replaced. Either way, every record is then subscribed and onRecordsChanged
    // fires.
    if (!StringUtils.areEqual(records, reloaded)) {
      submitFilteredRecords();
      records.clear();
      records.addAll(reloaded);
    }

    sendPendingRecords();
    onRecordsChanged();
  }

  public static Record toRecord(RecurringOrder recurringOrder) {
    return AppConfig.instance().getRecord(recurringOrder.getConId());
  }

  public static boolean isActive(Record record) {
    return !record.isDeleted();
  }

  private void sendPendingRecords() {
    if (records.isEmpty()) {
      return;
    }

    List<Record> dueRecords = new ArrayList<>();
    // Walks from last to first, subscribing each record and collecting those for which
    // subscribeInternal returns true. With three records where only the first subscribes newly,
    // processRecords gets a one-element list.
    for (int i = records.size() - 1; i >= 0; i--) {
      Record record = records.get(i);
      if (record.subscribeInternal(recordListener, true)) {
        dueRecords.add(record);
      }
    }

    processRecords(dueRecords);
  }

  public final void requestRecurringRefresh() {
    // Posts the page refresh to the UI thread rather than running it on the notifying thread.
    BaseTwsPlatform.runOnUiThread(this::refreshRecurringInvestment);
  }

  public final void refreshRecurringInvestment() {
    // Only a bound RecurringPortfolioPage is refreshed.
    BaseActivityCallbacks activity = getBoundFragment();
    if (activity instanceof RecurringPortfolioPage) {
      ((RecurringPortfolioPage) activity).updateRecurringInvestmentData();
    }
  }

  public final boolean isDueRecord(Record record) {
    // A record counts as due when removing recordListener with keep-state returns true. This call
    // unsubscribes the record, so filtering with it changes each record's subscription.
    return record.unsubscribeKeepState(recordListener, true);
  }

  public void updateCounterCallback() {
    invokeCounter(counterFilter);
  }

  public final void invokeCounter(CounterRepository.CounterValues counter) {
    // Does nothing while no page callback is bound.
    if (counterCallback != null) {
      counterCallback.onFilterChanged(counter);
    }
  }

  public List<Record> getRecords() {
    return records;
  }

  /** Records whose subscription just changed: their market-data requests go to the server again. */
  public void processRecords(List<Record> changed) {
    // An empty list skips the AppConfig call.
    if (!changed.isEmpty()) {
      AppConfig.instance().updateRecordSubscriptions(changed);
    }
  }

  /** The records a launchpad shows as recently viewed. */
  public List<Record> recentList() {
    return records;
  }

  public void sendRecordsToPlatform(List<Record> dueRecords) {
    // An empty list skips the release call.
    if (!dueRecords.isEmpty()) {
      AppConfig.instance().releaseRecords(dueRecords);
    }
  }

  public final void submitFilteredRecords() {
    // Used on reload and on unsubscribe. Every record goes through isDueRecord, which unsubscribes
    // it, and only those that return true are released.
    List<Record> dueRecords = this.records.stream()
        .filter(this::isDueRecord)
        .collect(Collectors.toList());

    sendRecordsToPlatform(dueRecords);
  }


  public interface CounterCallback {

    void onFilterChanged(CounterRepository.CounterValues counterValues);
  }
}
