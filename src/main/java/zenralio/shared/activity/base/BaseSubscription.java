package zenralio.shared.activity.base;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;
import utils.PrefixedLogger;
import zenralio.activity.base.BaseActivityCallbacks;

/**
 * Screen-state holder. It is kept in app.bridge.SubscriptionManager under its {@link SubscriptionKey}
 * and outlives the activity (or fragment) that shows it: a recreated screen finds it by key and
 * binds to it again, and the subscription replays its state to the new screen.
 * Screens reach the store through {@link #findByKey}, {@link #keepInStore} and {@link #dropFromStore}; the app
 * installs its keeper (app.bridge.SubscriptionManager) with {@link #setStore}.
 */
public class BaseSubscription {
  private static final String TAG = "Subscription";

  /** Placeholder stored in SubscriptionManager for removed keys. */
  public static final BaseSubscription REMOVED = new BaseSubscription(new SubscriptionKey("REMOVED"));
  /** Subscription of screens that keep no state; it is never registered (key NONE). */
  public static final BaseSubscription EMPTY = new BaseSubscription(SubscriptionKey.NONE);
  public static final BaseSubscription NONE = EMPTY;
  public static final BaseSubscription STUB = EMPTY;
  public static final BaseSubscription NULL_SUBSCRIPTION = EMPTY;

  private final SubscriptionKey m_key;
  private WeakReference<Activity> m_activity = new WeakReference<>(null);
  private Object m_host;
  private BaseActivityCallbacks m_callbacks;
  private Logger m_logger;
  private boolean m_subscribed;
  private boolean m_wasSubscribed;
  private boolean m_paused;
  private boolean m_hidden;
  private boolean m_destroyed;
  private Runnable m_resubscribeCallback;
  private final java.util.List<BaseSubscription> m_children = new java.util.concurrent.CopyOnWriteArrayList<>();
  private boolean m_keepAlive;
  private boolean m_ignoreSubscribe;
  private Runnable m_bindCallback;
  private volatile boolean m_dataReady;

  public BaseSubscription(SubscriptionKey key) {
    this(key, false);
  }

  /**
   * @param register true stores the subscription under its key at once; otherwise it is stored
   *                 when a screen binds it
   */
  public BaseSubscription(SubscriptionKey key, boolean register) {
    m_key = key != null ? key : SubscriptionKey.NONE;
    if (register) {
      keepInStore(this);
    }
  }

  // ---------------------------------------------------------------- store

  /** Where subscriptions are kept by key. */
  public interface Store {
    BaseSubscription find(SubscriptionKey key);

    void register(BaseSubscription subscription);

    void remove(SubscriptionKey key);
  }

  /** Used until the app installs its own keeper. */
  public static class MapStore implements Store {
    private final ConcurrentHashMap<SubscriptionKey, BaseSubscription> m_map = new ConcurrentHashMap<>();

    @Override
    public BaseSubscription find(SubscriptionKey key) {
      return key == null ? null : m_map.get(key);
    }

    @Override
    public void register(BaseSubscription subscription) {
      m_map.put(subscription.getKey(), subscription);
    }

    @Override
    public void remove(SubscriptionKey key) {
      m_map.remove(key);
    }
  }

  private static volatile Store s_store = new MapStore();

  public static void setStore(Store store) {
    s_store = store != null ? store : new MapStore();
  }

  /** Returns the live subscription kept under key, or null. */
  public static BaseSubscription findByKey(SubscriptionKey key) {
    if (key == null || key == SubscriptionKey.NONE) {
      return null;
    }
    final BaseSubscription sub = s_store.find(key);
    return sub == REMOVED || (sub != null && sub.isDestroyed()) ? null : sub;
  }

  public static void keepInStore(BaseSubscription subscription) {
    if (subscription != null && subscription.getKey() != SubscriptionKey.NONE && subscription != REMOVED) {
      s_store.register(subscription);
    }
  }

  public static void dropFromStore(SubscriptionKey key) {
    if (key != null && key != SubscriptionKey.NONE) {
      s_store.remove(key);
    }
  }

  // ---------------------------------------------------------------- hooks for subclasses

  public void onSubscribe() {
  }

  public void onUnsubscribe() {
  }

  public void onActivityAttached(Activity activity) {
    onAttach(activity);
  }

  public void onActivityDetached(Activity activity) {
    onDetach(activity);
  }

  /** The screen's activity attaches (see onActivityAttached). */
  public void onAttach(Activity activity) {
  }

  /** The screen's activity detaches (see onActivityDetached). */
  public void onDetach(Activity activity) {
  }

  /** The screen's activity saves its state (it may be destroyed next). */
  public void onSaveState(Activity activity) {
  }

  public void onHide() {
  }

  /** The bound screen's activity started. */
  public void activityStarted(Activity activity) {
  }

  /** The bound screen's activity stopped. */
  public void activityStopped(Activity activity) {
  }

  /** After onSubscribe, with the screen bound when there is one. */
  public void onStart() {
  }

  /** After onUnsubscribe. */
  public void onStop() {
  }

  /** A fragment screen was bound (after its activity was attached). */
  public void onBind(BaseActivityCallbacks callbacks) {
  }

  public void onUnbind(BaseActivityCallbacks callbacks) {
  }

  public void bindFragment(BaseActivityCallbacks callbacks) {
  }

  /** A fragment screen was bound to this subscription (after bindFragment). */
  public void onFragmentAttached(BaseActivityCallbacks callbacks) {
  }

  /** The bound fragment screen was unbound (after unbindFragment). */
  public void onFragmentDetached(BaseActivityCallbacks callbacks) {
  }

  /** The subscription has subscribed (after onStart). */
  public void onActivate() {
  }

  /** The subscription has unsubscribed (after onStop). */
  public void onDeactivate() {
  }

  public void unbindFragment(BaseActivityCallbacks callbacks) {
  }

  /** The bound fragment screen detaches (after onFragmentDetached). */
  public void onDetachFragment(BaseActivityCallbacks callbacks) {
  }

  /** Attaches the activity; subclasses that keep no activity override it with nothing. */
  public void bindActivity(Activity activity) {
    onActivityAttached(activity);
  }

  public void unbindActivity(Activity activity) {
    onActivityDetached(activity);
  }

  /** The fragment screen that is not kept alive detaches: the subscription ends. */
  public void onDetach(BaseActivityCallbacks callbacks) {
    destroy();
  }

  /** The bound fragment screen is gone for good: the subscription ends. */
  public void onFragmentDestroyed(BaseActivityCallbacks callbacks) {
    if (m_keepAlive) {
      unbind(callbacks);
    } else {
      onDetach(callbacks);
    }
  }

  public String loggerName() {
    return getClass().getSimpleName();
  }

  public Logger logger() {
    if (m_logger == null) {
      m_logger = new PrefixedLogger(loggerName() + "@" + Integer.toHexString(System.identityHashCode(this)));
    }
    return m_logger;
  }

  public Logger getLogger() {
    return logger();
  }

  public void onDestroy() {
  }

  public SurvivalLevel survivalLevel() {
    return SurvivalLevel.NORMAL;
  }

  /** When true, binding a screen subscribes a subscription that is not subscribed yet. */
  public boolean subscribeInBind() {
    return true;
  }

  // ---------------------------------------------------------------- state

  public SubscriptionKey getKey() {
    return m_key;
  }

  public SubscriptionKey key() {
    return m_key;
  }

  private final java.util.List<BaseSubscription> m_delegates = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** The subscriptions of sheets shown over this one's screen, kept with it so a sheet finds its own again by key. */
  public java.util.List<BaseSubscription> delegates() {
    return m_delegates;
  }

  public void addDelegate(BaseSubscription delegate) {
    if (!m_delegates.contains(delegate)) {
      m_delegates.add(delegate);
    }
  }

  public SurvivalLevel getSurvivalLevel() {
    return survivalLevel();
  }

  public Activity activity() {
    return m_activity.get();
  }

  public Activity getActivity() {
    return m_activity.get();
  }

  /** The bound screen: the activity, or the fragment when a fragment bound itself. */
  public Object host() {
    return m_host;
  }

  /** The bound fragment screen (or null when an activity bound itself). */
  public BaseActivityCallbacks getFragment() {
    return m_callbacks;
  }

  public BaseActivityCallbacks getChild() {
    return m_callbacks;
  }

  public BaseActivityCallbacks getBoundFragment() {
    return m_callbacks;
  }

  public BaseActivityCallbacks getAttachedCallbacks() {
    return m_callbacks;
  }

  public BaseActivityCallbacks getCallbacks() {
    return m_callbacks;
  }

  public BaseActivityCallbacks getActivityCallbacks() {
    return m_callbacks;
  }

  public BaseActivityCallbacks currentFragment() {
    return m_callbacks;
  }

  public SubscriptionKey getSubscriptionKey() {
    return m_key;
  }

  public boolean isBound() {
    return m_activity.get() != null;
  }

  public boolean isSubscribed() {
    return m_subscribed;
  }

  public boolean subscribed() {
    return m_subscribed;
  }

  public boolean wasSubscribed() {
    return m_wasSubscribed;
  }

  /** Saved subscriptions survive a cleanup that spares saved entries. */
  public boolean isSaved() {
    return false;
  }

  public boolean isPaused() {
    return m_paused;
  }

  public void setPaused(boolean paused) {
    m_paused = paused;
  }

  public boolean isHidden() {
    return m_hidden;
  }

  public boolean isDestroyed() {
    return m_destroyed;
  }

  public void setResubscribeCallback(Runnable callback) {
    m_resubscribeCallback = callback;
  }

  public void setBindCallback(Runnable callback) {
    m_bindCallback = callback;
  }

  // ---------------------------------------------------------------- lifecycle

  /** Binds an activity screen and subscribes if not yet subscribed. */
  public void bind(Activity activity) {
    bind(activity, activity);
  }

  /** Binds a fragment screen (and its activity) and subscribes if not yet subscribed. */
  public void bind(BaseActivityCallbacks callbacks) {
    bind(callbacks.getActivity(), callbacks);
  }

  public void unbind(BaseActivityCallbacks callbacks) {
    if (callbacks == null || callbacks == m_callbacks) {
      unbind();
    }
  }

  public void bind(Activity activity, Object host) {
    if (this == REMOVED || m_destroyed) {
      return;
    }
    final Activity old = m_activity.get();
    if (m_callbacks != null && m_callbacks != host) {
      unbind();
    } else if (old != null && old != activity) {
      onActivityDetached(old);
    }
    m_activity = new WeakReference<>(activity);
    m_host = host;
    m_callbacks = host instanceof BaseActivityCallbacks ? (BaseActivityCallbacks) host : null;
    m_hidden = false;
    m_paused = false;
    if (findByKey(m_key) != this) {
      keepInStore(this);
    }
    if (activity != null) {
      bindActivity(activity);
    }
    if (m_callbacks != null) {
      bindFragment(m_callbacks);
      onFragmentAttached(m_callbacks);
      onBind(m_callbacks);
    }
    final Runnable bindCallback = m_bindCallback;
    if (bindCallback != null) {
      m_bindCallback = null;
      bindCallback.run();
    }
    if (m_ignoreSubscribe) {
      m_ignoreSubscribe = false;
    } else if (!m_subscribed && subscribeInBind()) {
      subscribe();
    }
  }

  /** Detaches the screen; the subscription keeps its state and stays subscribed. */
  public void unbind() {
    final BaseActivityCallbacks callbacks = m_callbacks;
    if (callbacks != null) {
      onUnbind(callbacks);
      unbindFragment(callbacks);
      onFragmentDetached(callbacks);
      onDetachFragment(callbacks);
    }
    final Activity activity = m_activity.get();
    if (activity != null) {
      unbindActivity(activity);
    }
    m_activity = new WeakReference<>(null);
    m_host = null;
    m_callbacks = null;
  }

  public void unbind(Activity activity) {
    if (activity == null || activity == m_activity.get()) {
      unbind();
    }
  }

  public void subscribe() {
    if (this == REMOVED || m_subscribed) {
      return;
    }
    m_subscribed = true;
    m_wasSubscribed = true;
    try {
      onSubscribe();
      onStart();
      onActivate();
    } catch (Throwable t) {
      Log.e(TAG, "onSubscribe failed on " + this, t);
      m_subscribed = false;
    }
    for (BaseSubscription child : m_children) {
      child.subscribe();
    }
  }

  public void unsubscribe() {
    unsubscribe(true);
  }

  /**
   * @param forget when true, the subscription is not resubscribed by the next resubscribe pass
   */
  public void unsubscribe(boolean forget) {
    for (BaseSubscription child : m_children) {
      child.unsubscribe(forget);
    }
    if (m_subscribed) {
      m_subscribed = false;
      try {
        onUnsubscribe();
        onStop();
        onDeactivate();
      } catch (Throwable t) {
        Log.e(TAG, "onUnsubscribe failed on " + this, t);
      }
    }
    if (forget) {
      m_wasSubscribed = false;
    }
  }

  /** Unsubscribes and subscribes again, e.g. after a reconnect. */
  public void resubscribe() {
    unsubscribe(false);
    subscribe();
    final Runnable callback = m_resubscribeCallback;
    if (callback != null) {
      callback.run();
    }
  }

  // ---------------------------------------------------------------- children

  /** A child subscribes, unsubscribes and ends with this subscription. */
  public void addChildSubscription(BaseSubscription child) {
    if (child != null && child != this && !m_children.contains(child)) {
      m_children.add(child);
      if (m_subscribed) {
        child.subscribe();
      }
    }
  }

  public void removeChildSubscription(BaseSubscription child) {
    m_children.remove(child);
  }

  public java.util.List<BaseSubscription> childSubscriptions() {
    return m_children;
  }

  /** A kept-alive subscription survives the end of its fragment screen. */
  public void setKeepAlive(boolean keepAlive) {
    m_keepAlive = keepAlive;
  }

  public boolean isKeepAlive() {
    return m_keepAlive;
  }

  /** True while subscribed, bound to a screen and not paused. */
  public boolean isActive() {
    return m_subscribed && isBound() && !m_paused;
  }

  /** The next bind does not subscribe (e.g. while screens are being collapsed). */
  public void ignoreSubscribeRequest() {
    m_ignoreSubscribe = true;
  }

  /** Whether the subscription's data has come (set by the subscription). */
  /** The account this screen's data is for (set when the screen starts on the current account). */
  private volatile account.Account m_account;

  public void setAccount(account.Account account) {
    m_account = account;
  }

  public boolean isDataReady() {
    return m_dataReady;
  }

  public void setDataReady(boolean dataReady) {
    m_dataReady = dataReady;
  }

  /** Tells the bound screen that the data changed: a Refreshable screen refreshes. */
  public void notifyChanged() {
    final BaseActivityCallbacks callbacks = m_callbacks;
    if (callbacks instanceof zenralio.activity.base.Refreshable) {
      ((zenralio.activity.base.Refreshable) callbacks).refresh();
    }
  }

  /** Asks for fresh data: a subscribed subscription subscribes again. */
  public void requestRefresh() {
    if (m_subscribed) {
      resubscribe();
    }
  }

  public void hide() {
    m_hidden = true;
    onHide();
  }

  /** Final end of the screen: unsubscribes, detaches and removes the entry from the manager. */
  public void destroy() {
    if (m_destroyed || this == EMPTY || this == REMOVED) {
      return;
    }
    unsubscribe(true);
    unbind();
    m_destroyed = true;
    for (BaseSubscription child : m_children) {
      child.destroy();
    }
    m_children.clear();
    onDestroy();
    if (s_store.find(m_key) == this) {
      dropFromStore(m_key);
    }
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[key=" + m_key + ", subscribed=" + m_subscribed + ", bound=" + isBound() + "]";
  }

  // ---------------------------------------------------------------- nested types

  /**
   * Identifies a subscription: the screen's name, the parent screen's key, and a counter (level)
   * that tells apart several instances of the same screen.
   */
  public static class SubscriptionKey implements Comparable<SubscriptionKey> {
    public static final SubscriptionKey NONE = new SubscriptionKey("NONE");
    public static final SubscriptionKey DEFAULT = new SubscriptionKey("DEFAULT");

    private final String m_name;
    private final SubscriptionKey m_parentKey;
    private final int m_level;
    private final ProcessPriority m_priority;

    public SubscriptionKey(String name) {
      this(name, null, Integer.MAX_VALUE, ProcessPriority.NORMAL);
    }

    public SubscriptionKey(String name, int level) {
      this(name, null, level, ProcessPriority.NORMAL);
    }

    public SubscriptionKey(String name, SubscriptionKey parentKey) {
      this(name, parentKey, Integer.MAX_VALUE, ProcessPriority.NORMAL);
    }

    public SubscriptionKey(String name, SubscriptionKey parentKey, int level) {
      this(name, parentKey, level, ProcessPriority.NORMAL);
    }

    public SubscriptionKey(String name, SubscriptionKey parentKey, int level, ProcessPriority priority) {
      m_name = name;
      m_parentKey = parentKey;
      m_level = level;
      m_priority = priority != null ? priority : ProcessPriority.NORMAL;
    }

    /** Copy of base; subclasses add their own fields (which then take part in equality). */
    public SubscriptionKey(SubscriptionKey base) {
      this(base.m_name, base.m_parentKey, base.m_level, base.m_priority);
    }

    public String getName() {
      return m_name;
    }

    public SubscriptionKey getParentKey() {
      return m_parentKey;
    }

    public int getLevel() {
      return m_level;
    }

    public ProcessPriority getPriority() {
      return m_priority;
    }

    public SubscriptionKey withParent(SubscriptionKey parentKey) {
      return new SubscriptionKey(m_name, parentKey, m_level, m_priority);
    }

    public SubscriptionKey withActivityKey(SubscriptionKey activityKey) {
      return withParent(activityKey);
    }

    public String asString() {
      return m_parentKey == null ? m_name + "#" + m_level : m_parentKey.asString() + "/" + m_name + "#" + m_level;
    }

    @Override
    public int compareTo(SubscriptionKey o) {
      return asString().compareTo(o.asString());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || o.getClass() != getClass()) {
        return false;
      }
      final SubscriptionKey k = (SubscriptionKey) o;
      return m_level == k.m_level && Objects.equals(m_name, k.m_name) && Objects.equals(m_parentKey, k.m_parentKey)
          && subclassFields().equals(k.subclassFields());
    }

    @Override
    public int hashCode() {
      return Objects.hash(m_name, m_parentKey, m_level, subclassFields());
    }

    /** The values of the fields the subclasses add (e.g. a chart key's contract), in class order. */
    private java.util.List<Object> subclassFields() {
      final java.util.List<Object> values = new java.util.ArrayList<>();
      for (Class<?> c = getClass(); c != SubscriptionKey.class; c = c.getSuperclass()) {
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
          if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
            try {
              f.setAccessible(true);
              values.add(f.get(this));
            } catch (IllegalAccessException e) {
              throw new IllegalStateException(e);
            }
          }
        }
      }
      return values;
    }

    @Override
    public String toString() {
      return asString();
    }
  }

  /** Older name of the key type. */
  public static class Key extends SubscriptionKey {
    public Key(SubscriptionKey base) {
      super(base);
    }

    public Key(String name) {
      super(name);
    }
  }

  /** What the manager may do with a subscription when another screen comes to the top. */
  public enum SurvivalLevel {
    /** Hidden, unbound, unsubscribed and cleaned up with its screen. */
    NORMAL(true, true, true, true),
    /** Stays subscribed while screens change; unsubscribed only when everything is (disconnect). */
    UNSUBSCRIBE_ON_DISCONNECT(true, true, true, false);

    private final boolean m_hide;
    private final boolean m_bind;
    private final boolean m_resubscribe;
    private final boolean m_cleanup;

    SurvivalLevel(boolean hide, boolean bind, boolean resubscribe, boolean cleanup) {
      m_hide = hide;
      m_bind = bind;
      m_resubscribe = resubscribe;
      m_cleanup = cleanup;
    }

    public boolean allowToHide() {
      return m_hide;
    }

    public boolean allowToBind() {
      return m_bind;
    }

    public boolean allowToResubscribe() {
      return m_resubscribe;
    }

    public boolean allowToCleanup() {
      return m_cleanup;
    }
  }

  /**
   * What a quotes page's host hears from the page's subscription and rows: a row's expanded data
   * changed, a contract's market data needs the user's choice; and whether it wants those updates.
   */
  public interface QuotesAdapterListener {
    void onExpandedRowDataUpdate(zenralio.shared.ui.table.ExpandedRowData row);

    void showDataAvailabilityDialog(String conid, datasource.DataAvailabilityInfo info);

    boolean needMarketDataAvailabilityUpdates();
  }

  /** Order in which the manager walks subscriptions: higher priorities go first. */
  public enum ProcessPriority {
    HIGH,
    NORMAL,
    LOW;

    public static final Comparator<BaseSubscription> unSubscribePriorityComparator =
        Comparator.comparingInt(s -> s.getKey().getPriority().ordinal());
  }
}
