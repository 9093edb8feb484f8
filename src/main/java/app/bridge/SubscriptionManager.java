/*
 * Keeps a process-wide map from subscription keys to subscriptions and runs bulk lifecycle passes
 * over it: pause, hide, unbind, unsubscribe, resubscribe, cleanup and forex stream restarts.
 * Dropped entries are overwritten with the shared BaseSubscription.REMOVED placeholder rather than
 * deleted, so getSubscription and activeStream treat them as absent; storeKey compacts the map
 * once it grows past 50 entries. The unbind, unsubscribe and resubscribe passes walk live entries
 * in unsubscribe-priority order and check each one's survival level and parent key, so a given top
 * subscription and its direct children are left alone. Screens reach the map through STORE after
 * install sets it on BaseSubscription. The instance method scheduleAutoUnsubscribe uses the
 * inherited delayed runner to tear everything down after a pause.
 */
package app.bridge;

import scanners.QuotesSubscriptionListener;
import scanners.SessionBase;

import subscription.AlertsSubscription;

import zenralio.activity.alerts.AlertsListFragment;
import zenralio.activity.portfolio.BasePortfolioFragmentSubscription;
import zenralio.activity.portfolio.PortfolioTotalsManager;
import zenralio.activity.quotes.QuotesSubscription;
import zenralio.activity.selectcontract.AbstractContractSelectActivity;
import zenralio.activity.selectcontract.QueryContractSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.QuotesRowAdapter;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.app.DelayedTaskRunner;

import app.android.ServiceLocator;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.Record;

import option.chain.OptionChainSubscription;

import rows.RowData;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import utils.LogUtils;
import utils.OptionalValue;
import utils.PrefixedLogger;

import logging.Logger;
import strings.StringUtils;

/**
 * Keeps the registered subscriptions and handles their hiding, binding, resubscribing,
 * unsubscribing and cleanup.
 */
public class SubscriptionManager extends DelayedTaskRunner {

  public static final Logger LOG = new PrefixedLogger("SubscriptionMgr");

  /**
   * Fixed keys, most named after a screen class; portfolioKey uses a plain name instead.
   */
  public static final SubscriptionKey aboutKey = new SubscriptionKey("zenralio.activity.image.AboutActivity");
  public static final SubscriptionKey alertEditKey = new SubscriptionKey("zenralio.activity.alerts.AlertEditActivity");
  public static final SubscriptionKey alraFenKey = new SubscriptionKey("zenralio.activity.alrafen.AlraFenModifyOrderActivity");
  public static final SubscriptionKey conditionEditKey = new SubscriptionKey("zenralio.activity.alerts.ConditionEditActivity");
  public static final SubscriptionKey closeAllKey = new SubscriptionKey("zenralio.activity.closeallpositions.CloseAllPositionsActivity");
  public static final SubscriptionKey exitStrategyKey = new SubscriptionKey("zenralio.activity.orders.ExitStrategyActivity");
  public static final SubscriptionKey fullScreenChartKey = new SubscriptionKey("zenralio.chart.FullScreenChartActivity");
  public static final SubscriptionKey notificationKey = new SubscriptionKey("zenralio.activity.fyi.BaseNotificationActivity");
  public static final SubscriptionKey optionChainKey = new SubscriptionKey("zenralio.activity.combo.OptionChainActivity");
  public static final SubscriptionKey scannerKey = new SubscriptionKey("zenralio.activity.scanners.ScannerActivity");
  public static final SubscriptionKey scannersListKey = new SubscriptionKey("zenralio.activity.scanners.ScannersListActivity");
  public static final SubscriptionKey startupKey = new SubscriptionKey("zenralio.activity.image.StartupActivity");
  public static final SubscriptionKey tradeDetailsKey = new SubscriptionKey("zenralio.activity.trades.TradeDetailsActivity");
  public static final SubscriptionKey debugKey = new SubscriptionKey("zenralio.activity.debug.DebugActivity");
  public static final SubscriptionKey pdfChartKey = new SubscriptionKey("zenralio.activity.pdf.PdfChartActivity");
  public static final SubscriptionKey pdfIntroKey = new SubscriptionKey("zenralio.activity.pdf.PdfIntroActivity");

  public static final SubscriptionKey rootContainerKey = new SubscriptionKey("zenralio.activity.main.RootContainerActivity");
  public static final SubscriptionKey portfolioKey = new SubscriptionKey("Portfolio");
  public static final SubscriptionKey carbonHistoryKey = new SubscriptionKey("zenralio.activity.carbonoffsets.ImpactCarbonTransactionHistoryFragment");
  public static final SubscriptionKey recurringInvestmentKey = new SubscriptionKey("zenralio.activity.recurringinvesttment.BaseRecurringInvestmentFragment");

  // Removed entries are kept as BaseSubscription.REMOVED placeholders
  public static ConcurrentHashMap<SubscriptionKey, BaseSubscription> subscriptions = new ConcurrentHashMap<>();
  /**
   * A one-shot flag, set by enableAutoUnsubscribeLong and cleared by the next
   * scheduleAutoUnsubscribe, which then uses the long delay.
   */
  public static boolean autoUnsubscribeArmed;

  /**
   * Visits values in map order, not priority order.
   */
  public static void setAllPaused(final boolean paused) {
    subscriptions.values().stream()
        .filter(Objects::nonNull)
        .forEach(sub -> {
          sub.setPaused(paused);
        });
  }

  /**
   * The placeholder is matched by identity, so only the shared REMOVED instance counts as removed.
   */
  public static boolean isActiveSubscription(final BaseSubscription sub) {
    return sub != BaseSubscription.REMOVED;
  }

  public static boolean hasNoParentKey(final SubscriptionKey key) {
    return key.getParentKey() == null;
  }

  /**
   * A lower level means lower priority: against a top key of level 5, a key of level 2 passes and
   * one of level 5 does not.
   */
  public static boolean hasLowerPriority(final SubscriptionKey topKey, final SubscriptionKey key) {
    return key.getLevel() < topKey.getLevel();
  }

  /**
   * Keys relate by name alone, whatever their level or parent.
   */
  public static boolean isRelatedKey(final SubscriptionKey key, final SubscriptionKey subscriptionKey) {
    return StringUtils.equalStrings(subscriptionKey.getName(), key.getName());
  }

  public static boolean isNotSentinel(final BaseSubscription sub) {
    return sub != BaseSubscription.REMOVED;
  }

  /**
   * True when the subscription's direct parent key equals key; deeper descendants do not match.
   */
  public static boolean isRelatedTo(final SubscriptionKey key, final BaseSubscription sub) {
    return StringUtils.equalObjects(sub.getKey().getParentKey(), key);
  }

  public static void clearResubscribe(final BaseSubscription sub) {
    sub.setResubscribeCallback(null);
  }

  public static void clearBind(final BaseSubscription sub) {
    sub.setBindCallback(null);
  }

  public static void bindIfAllowed(final BaseSubscription topSubscription, final BaseSubscription sub) {
    bindOne(topSubscription, sub);
  }

  public static void bindOne(final BaseSubscription topSubscription, final BaseSubscription sub) {
    // The top subscription and null are skipped; any other entry is unbound only when its survival
    // level allows binding.
    if (sub != null && sub != topSubscription && sub.getSurvivalLevel().allowToBind()) {
      sub.unbind();
    }
  }

  public static void unsubscribeIfAllowed(final BaseSubscription topSubscription, final BaseSubscription sub) {
    tryToUnsubscribe(topSubscription, sub);
  }

  public static void tryToUnsubscribe(final BaseSubscription topSubscription, final BaseSubscription sub) {
    // NORMAL subscriptions always qualify; UNSUBSCRIBE_ON_DISCONNECT ones qualify only in a full
    // teardown, where topSubscription is null.
    final boolean survivalLevelAllowUnsubscribe = sub.getSurvivalLevel() == BaseSubscription.SurvivalLevel.NORMAL
        || (sub.getSurvivalLevel() == BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT && topSubscription == null);
    if (sub != topSubscription) {
      // Direct children of the top subscription, whose parent key equals its key, are spared even
      // when their level allows unsubscribing.
      final boolean relatedSubscriptions = StringUtils.equalObjects(sub.getKey().getParentKey(),
          topSubscription != null ? topSubscription.getKey() : null);
      if (LOG.logAll()) {
        LOG.debug("tryToUnsubscribe topSubscription = " + topSubscription);
        LOG.debug("tryToUnsubscribe toUnsubscribe = " + sub);
        LOG.debug("tryToUnsubscribe survivalLevelAllowUnsubscribe = " + survivalLevelAllowUnsubscribe);
        LOG.debug("tryToUnsubscribe relatedSubscriptions = " + relatedSubscriptions);
      }
      if (survivalLevelAllowUnsubscribe && !relatedSubscriptions) {
        sub.unsubscribe(false);
      }
    }
  }

  public static void dumpStorage(final boolean force) {
    // Unless forced, the dump needs both debug logging and verbose logging.
    if (force || (LogUtils.isDebugEnabled() && AppConfig.isVerboseLogging())) {
      LOG.debug("*************************** Storage *****************************************************************");
      for (final Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet()) {
        if (!(entry.getValue() == BaseSubscription.REMOVED)) {
          LOG.debug(entry.getValue().toString());
        }
      }
      LOG.debug("*************************** Storage END *************************************************************");
    }
  }

  public static Stream<BaseSubscription> activeStream() {
    return subscriptions.values()
        .stream()
        .filter(Objects::nonNull)
        .filter(s -> isNotSentinel(s));
  }

  /**
   * The priority comparator sets the order of every bulk pass built on this stream.
   */
  public static Stream<BaseSubscription> sortedStream() {
    return activeStream().sorted(BaseSubscription.ProcessPriority.unSubscribePriorityComparator);
  }

  public static OptionChainSubscription getOptionChainContract() {
    // Absent keys and placeholders yield null; a value of another type under this key throws
    // ClassCastException.
    return (OptionChainSubscription)getSubscription(optionChainKey);
  }

  public static BasePortfolioFragmentSubscription getPortfolioTotals() {
    return (BasePortfolioFragmentSubscription)getSubscription(portfolioKey);
  }

  public static void hideAllExcept(final BaseSubscription except) {
    LOG.log(".processOnHideAll", true);
    // Walks every value in map order, placeholders included, and skips only the excepted
    // subscription.
    subscriptions.values().forEach(sub -> hideIfAllowed(except, sub));
  }

  public static void hideIfAllowed(final BaseSubscription topSubscription, final BaseSubscription sub) {
    if (sub != null && sub != topSubscription && sub.getSurvivalLevel().allowToHide()) {
      sub.hide();
    }
  }

  public static QueryContractSubscription getQueryContractSubscription(final int id) {
    return (QueryContractSubscription)getSubscription(AbstractContractSelectActivity.createSubsKey(id));
  }

  public static QuotesSubscriptionListener getChartManager() {
    return (QuotesSubscriptionListener) getSubscription(scannersListKey);
  }

  /** The watchlist screen's subscription, also when kept under its host activity's key (QuotesFragment.createSubscriptionKey). */
  public static QuotesSubscription getQuotesManager() {
    // The direct lookup comes first; the scan below runs only when nothing live is stored under
    // the exact key.
    BaseSubscription sub = getSubscription(quotesKey());
    if (sub == null) {
      final String name = quotesKey().getName();
      for (final Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet()) {
        // When several entries share the name and type, the last one iterated wins, and
        // ConcurrentHashMap gives no iteration order.
        if (name.equals(entry.getKey().getName()) && entry.getValue() instanceof QuotesSubscription) {
          sub = entry.getValue();
        }
      }
    }
    return (QuotesSubscription) sub;
  }

  public static SubscriptionKey alertsListKey() {
    return new SubscriptionKey(AlertsListFragment.class.getName());
  }

  public static SubscriptionKey quotesKey() {
    // The key is rebuilt from the router on each call, so it follows whatever quote activity the
    // router reports.
    return new SubscriptionKey(ServiceLocator.getActivityRouter().getQuoteActivity().getName());
  }

  public static AlertsSubscription getAlertsManager() {
    return (AlertsSubscription) getSubscription(alertsListKey());
  }

  public static SessionBase getMarketDataManager() {
    return (SessionBase) getSubscription(scannerKey);
  }

  public static void resubscribeAll() {

    final PortfolioTotalsManager portfolioTotalsManager = PortfolioTotalsManager.INSTANCE;
    // Portfolio totals are cleaned before the pass and rebuilt by init after it, so they start
    // again only once subscriptions are back.
    portfolioTotalsManager.cleanup(false);
    sortedStream().forEach(sub -> resubscribeIfAllowed(sub));
    portfolioTotalsManager.init();
  }

  public static void resubscribeIfAllowed(final BaseSubscription sub) {
    // Only subscriptions that were once subscribed and whose survival level allows it are
    // resubscribed.
    if (sub != null && sub.wasSubscribed() && sub.getSurvivalLevel().allowToResubscribe()) {
      sub.resubscribe();
    }
  }

  // Restarts active forex chart and quote row streams
  public static void resumeStreaming() {
    for (final BaseSubscription sub : subscriptions.values()) {
      if (sub instanceof SubscriptionAwareController) {
        // Only controllers whose state is currently subscribed are considered.
        final SubscribableActivityState subscription = ((SubscriptionAwareController) sub).getSubscription();
        if (subscription != null && subscription.isSubscribed()) {
          boolean isForex = false;
          // Charts and quote rows are checked for a forex security type; any other state is
          // skipped by the continue.
          if (subscription instanceof ChartActivity) {
            final ChartActivity chart = (ChartActivity) subscription;
            isForex = SecurityType.FOREX.matchesCode(((Record) chart.getValue()).getSecType());
          } else if (subscription instanceof QuotesRowAdapter) {
            final QuotesRowAdapter quotesRow = (QuotesRowAdapter) subscription;
            isForex = SecurityType.FOREX.matchesCode(((RowData) quotesRow.getValue()).getSecType());
          } else {
            continue;
          }
          if (isForex) {
            // Stopping before starting restarts the stream; non-forex streams are left running.
            subscription.stop();
            subscription.start();
          }
        }
      }
    }
  }

  public static void register(final BaseSubscription subscription) {
    // NONE is compared by identity, and subscriptions with that key are never stored.
    if (subscription.getKey() != SubscriptionKey.NONE) {
      final SubscriptionKey key = subscription.getKey();
      // This overwrites any previous value, a live subscription or a placeholder alike.
      subscriptions.put(key, subscription);
      LOG.log(".setSubscription added to collection:" + subscription, true);
      // A destroyed subscription is logged as an error but still stays registered.
      if (subscription.isDestroyed()) {
       LOG.err(".setSubscription Destroyed subscription registered again! Subscription = " + subscription);
      }
    }
  }

  public static void storeKey(final SubscriptionKey key) {
    // put returns the previous value, so the dump runs for a new key (null) or a live
    // subscription, but not when a key that already holds a placeholder is stored again.
    if (subscriptions.put(key, BaseSubscription.REMOVED) != BaseSubscription.REMOVED) {
        dumpStorage(false);
    }
    // Drop the placeholders once the map gets too big
    if (subscriptions.size() > 50) {
      ConcurrentHashMap<SubscriptionKey, BaseSubscription> newSubscriptions = new ConcurrentHashMap<>();
      for (final Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet()) {
        if (entry.getValue() != BaseSubscription.REMOVED) {
          newSubscriptions.put(entry.getKey(), entry.getValue());
        }
      }
      LOG.log(".removeSubscription Subscription map reduced from " + subscriptions.size() + " to " + newSubscriptions.size(), true);
      // The static reference is swapped to the copied map, not cleared in place.
      subscriptions = newSubscriptions;
    }
  }

  public static void storeSubscriptionKey(final BaseSubscription subscription) {
    storeKey(subscription.getKey());
  }

  public static void resubscribeRelated(final SubscriptionKey key) {
    // Despite its name, this clears the resubscribe callback of each direct child of key and the
    // bind callback of key's own subscription.
    sortedStream().filter(s -> isRelatedTo(key, s)).forEach(s -> clearResubscribe(s));
    getTotalsFor(key).ifPresent(s -> clearBind(s));
  }

  public static OptionalValue<BaseSubscription> getTotalsFor(final SubscriptionKey key) {
    return OptionalValue.ofNullable(getSubscription(key));
  }

  public static void unbindAll(final BaseSubscription topSubscription) {
    LOG.log(".unbindAll", true);
    // Each subscription except the top one is unbound when its survival level allows binding.
    sortedStream().forEach(sub -> bindIfAllowed(topSubscription, sub));
  }

  public static void unsubscribeEverything() {
    final PortfolioTotalsManager portfolioTotalsManager = PortfolioTotalsManager.INSTANCE;
    portfolioTotalsManager.cleanup(false);
    // Passing null as top lets UNSUBSCRIBE_ON_DISCONNECT subscriptions go too, and no subscription
    // counts as a protected child.
    unsubscribeAll(null);
  }

  public static void unsubscribeAll(final BaseSubscription topSubscription) {
    LOG.log(".unsubscribeAll", true);
    sortedStream().forEach(sub -> SubscriptionManager.unsubscribeIfAllowed(topSubscription, sub));
  }

  public void scheduleAutoUnsubscribe() {
    // Only one pending teardown is allowed, and later calls do not reset its timer.
    if (isScheduled()) {
      LOG.log(".onPause AutoUnsubscriber already set, ignoring", true);
      return;
    }
    long delay;
    if (autoUnsubscribeArmed) {
      autoUnsubscribeArmed = false;
      // 300000 ms is 300 seconds, used once after enableAutoUnsubscribeLong; otherwise 45000 ms,
      // which is 45 seconds.
      delay = 300000;
    } else {
      delay = 45000;
    }
    LOG.log(".onPause AutoUnsubscriber timer set for " + delay / 1000 + " sec", true);
    schedule(delay, SubscriptionManager::unsubscribeEverything);
  }

  public static void cleanupSubscriptions(final BaseSubscription activityKey) {
    // true means subscriptions marked as saved are cleaned as well.
    cleanupSubscriptionsWithOptions(activityKey, true);
  }

  public static void cleanupSubscriptionsWithOptions(final BaseSubscription topSubscription, final boolean allSubscriptions) {
    LOG.debug(".cleanupSubscriptions (topSubscription = " + topSubscription + ", cleanupSaved = " + allSubscriptions + ")");
    // Live subscriptions are unsubscribed first, and only then are their entries marked as
    // removed.
    unsubscribeAll(topSubscription);

    final SubscriptionKey topSubscriptionKey = topSubscription != null ? topSubscription.getKey() : null;
    boolean hasRemoved = false;
    for (final Map.Entry<SubscriptionKey, BaseSubscription> entry : subscriptions.entrySet()) {
      final BaseSubscription value = entry.getValue();
      // An entry is cleaned only if it is live, is not the top subscription, is unsaved (unless
      // all are requested), its level allows cleanup, and it is not a direct child of the top.
      if (value != null && value != topSubscription && value != BaseSubscription.REMOVED &&
          (allSubscriptions || !value.isSaved()) && value.getSurvivalLevel().allowToCleanup()
          && !StringUtils.equalObjects(value.getKey().getParentKey(), topSubscriptionKey)) {
        // ConcurrentHashMap allows writes during iteration; the entry is replaced, not deleted, so
        // the map does not shrink here.
        subscriptions.put(entry.getKey(), BaseSubscription.REMOVED);
        hasRemoved = true;
      } else {
        if (value != BaseSubscription.REMOVED) {
          LOG.debug(".cleanupSubscriptions Not cleaned: " + value);
        }
      }
    }
    if (hasRemoved) {
      dumpStorage(false);
    }
  }

  public static void unsubscribeChildren(final SubscriptionKey topKey) {
    // Collects parentless live keys below topKey's level, highest level first.
    final List<SubscriptionKey> keys = subscriptions.values()
        .stream()
        .filter(Objects::nonNull)
        .filter(sub -> isActiveSubscription(sub))
        .map(BaseSubscription::getKey)
        .filter(key -> hasNoParentKey(key))
        .filter(k -> hasLowerPriority(topKey, k))
        .sorted(Comparator.comparingInt(SubscriptionKey::getLevel).reversed())
        .collect(Collectors.toList());
    // Example: top "A" at level 5 and keys "B"(4), "A"(3), "C"(1): a match exists, so B and then A
    // are processed, the loop stops at A, and C is untouched.
    boolean childrenFound = keys.stream().anyMatch(k -> isRelatedKey(topKey, k));
    if (childrenFound) {
      for (final SubscriptionKey key : keys) {
        resubscribeRelated(key);
        if (StringUtils.equalStrings(key.getName(), topKey.getName())) {
          break;
        }
      }
    }
  }

  public static void enableAutoUnsubscribeLong() {
    autoUnsubscribeArmed = true;
  }

  public static BaseSubscription getSubscription(final SubscriptionKey key) {
    // Both a missing key and a placeholder give null.
    final BaseSubscription sub = subscriptions.get(key);
    return (sub == BaseSubscription.REMOVED) ? null : sub;
  }

  /** This keeper as the store in which screens find, keep and drop their subscriptions. */
  public static final BaseSubscription.Store STORE = new BaseSubscription.Store() {
    @Override public BaseSubscription find(final SubscriptionKey key) {
      // A null key gives null without touching the map.
      return key == null ? null : getSubscription(key);
    }

    @Override public void register(final BaseSubscription subscription) {
      SubscriptionManager.register(subscription);
    }

    @Override public void remove(final SubscriptionKey key) {
      // Unlike storeKey, this deletes the entry outright; a null key is skipped because
      // ConcurrentHashMap rejects null keys.
      if (key != null) {
        subscriptions.remove(key);
      }
    }
  };

  /** Installs this keeper as BaseSubscription's store (the app does it when it builds its services). */
  public static void install() {
    // Until this runs, BaseSubscription has no way to reach this map through STORE.
    BaseSubscription.setStore(STORE);
  }
}
