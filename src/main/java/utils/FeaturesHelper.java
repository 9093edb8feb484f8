package utils;

import java.util.Iterator;

import org.json.JSONObject;

import control.AppConfig;
import messages.MessageType;
import zenralio.shared.app.AbFeaturesManager;

/**
 * The user's A/B features: a JSON object of feature key to value, received from the server
 * (FeaturesLoadCallback) and kept until the next user logs in (init). Until the first features
 * arrive every feature is off. Listeners (FeaturesListener) are told when saved features change.
 */
public class FeaturesHelper extends FeatureSourceBase {
   /** The A/B features request: the answer's DATA is the JSON object of the user's features. */
   public static final String TYPE = "AB";

   /** Where received features are kept between sessions; in memory unless set. */
   private static volatile Cache s_cache = new MemoryCache();

   // Made after s_cache, which its constructor reads.
   private static volatile FeaturesHelper s_instance = new FeaturesHelper();

   private volatile JSONObject m_features;

   public interface FeaturesListener {
      void onFeaturesChanged();
   }

   /** Storage of the last received features (the user's settings store). */
   public interface Cache {
      JSONObject getAbFeaturesCache();

      void setAbFeaturesCache(JSONObject features);
   }

   private static final class MemoryCache implements Cache {
      private JSONObject m_json;

      @Override
      public synchronized JSONObject getAbFeaturesCache() {
         return m_json;
      }

      @Override
      public synchronized void setAbFeaturesCache(JSONObject features) {
         m_json = features;
      }
   }

   public FeaturesHelper() {
      super("FeaturesHelper");
      m_features = s_cache.getAbFeaturesCache();
   }

   public static FeaturesHelper instance() {
      return s_instance;
   }

   public static FeaturesHelper getInstance() {
      return s_instance;
   }

   public static void setCache(Cache cache) {
      s_cache = cache != null ? cache : new MemoryCache();
   }

   /** A new user's features: starts from that user's cached features, listeners of the old one are dropped. */
   public static void init() {
      FeaturesHelper old = s_instance;
      s_instance = new FeaturesHelper();
      old.clearListeners();
      AbFeaturesManager.instance.setFeatures(s_instance.m_features);
   }

   /** Asks the server for the user's A/B features; the answer reaches FeaturesLoadCallback. */
   public void load() {
      getLoading().set(true);
      AppConfig.instance().sendRequest(new MessageType(TYPE), new FeaturesLoadCallback(this));
   }

   /**
    * Stores features when they differ from the ones held. True when they changed (and were saved).
    */
   public static boolean saveIfChanged(FeaturesHelper helper, JSONObject features) {
      if (features == null) {
         return false;
      }
      JSONObject current = helper.m_features;
      if (current != null && current.toString().equals(features.toString())) {
         return false;
      }
      helper.m_features = features;
      s_cache.setAbFeaturesCache(features);
      AbFeaturesManager.instance.setFeatures(features);
      return true;
   }

   /**
    * Loading failed: the features held so far (cached or none) stay, and the waiting listeners
    * are told so they stop waiting.
    */
   public static void handleLoadFailure(FeaturesHelper helper, boolean logAll) {
      helper.getLogger().log("AB features not loaded; " + (helper.m_features != null ? "using cached ones" : "all features off"), logAll);
      if (helper.m_features == null) {
         helper.m_features = new JSONObject();
      }
      helper.notifyListeners(true);
   }

   public JSONObject features() {
      return m_features;
   }

   public boolean isLoaded() {
      return m_features != null;
   }

   /** Runs the task now when features are held, else once they arrive (or their load fails). */
   public void runWhenLoaded(final Runnable task) {
      if (m_features != null) {
         task.run();
         return;
      }
      addListener(new FeaturesListener() {
         @Override
         public void onFeaturesChanged() {
            task.run();
         }
      });
   }

   public boolean isEnabled(String key) {
      JSONObject f = m_features;
      return f != null && f.optBoolean(key, false);
   }

   /** Drops a one-time switch (e.g. an intro setting the user has now seen) from the held features. */
   public void clear(String key) {
      JSONObject f = m_features;
      if (f != null) {
         f.remove(key);
      }
   }

   /** The enabled feature keys, comma separated (sent with web-app requests). */
   public String getAbFeatures() {
      JSONObject f = m_features;
      if (f == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for (Iterator<String> it = f.keys(); it.hasNext(); ) {
         String key = it.next();
         if (f.optBoolean(key, false)) {
            if (sb.length() > 0) {
               sb.append(',');
            }
            sb.append(key);
         }
      }
      return sb.toString();
   }

   /** The link a feature carries (e.g. FRACTIONS_AD), under the key "<feature>_URL". */
   public String featureUrl(String feature) {
      JSONObject f = m_features;
      return f == null ? null : f.optString(feature + "_URL", null);
   }

   /** Event contracts display mode (1 or 2 select the alternative naming), null when not sent. */
   public Integer getEventContractsMode() {
      JSONObject f = m_features;
      return f != null && f.has("EVENT_CONTRACTS_MODE") ? f.optInt("EVENT_CONTRACTS_MODE") : null;
   }

   public boolean isOptionDetailsEnabled() { return isEnabled("OPTION_DETAILS"); }
   public boolean isEventTraderNativeEnabled() { return isEnabled("EVENT_TRADER_NATIVE"); }
   public boolean isEventTraderEnabled() { return isEnabled("EVENT_TRADER"); }
   /** The session may open portal sections (single sign-on). */
   public boolean isSsoEnabled() { return zenralio.shared.app.AppContext.getInstance().isSsoEnabled(); }
   /** The notification (FYI) service is there. */
   public boolean isFyiEnabled() { return app.android.ServiceLocator.hasFyi(); }
   public boolean isSelvetroEnabled() { return isEnabled("SELVETRO"); }
   public boolean isTaxOptimizerEnabled() { return isEnabled("TAX_OPTIMIZER"); }
   public boolean allocationEnabled() { return isEnabled("ALLOCATION"); }
   public boolean allocationTemplatesEnabled() { return isEnabled("ALLOCATION_TEMPLATES"); }
   public boolean isCqeScreenSupported() { return isEnabled("CQE_SCREEN"); }
   public boolean isOpenOrderEntryEnabled() { return isEnabled("OPEN_ORDER_ENTRY"); }
   public boolean isLoginMessagesEnabled() { return isEnabled("LOGIN_MESSAGES"); }
   public boolean isLoginMessagesForced() { return isEnabled("LOGIN_MESSAGES_FORCED"); }
   public boolean isDirectDebitEnabled() { return isEnabled("DIRECT_DEBIT"); }
   public boolean isNewContractDetailsEnabled() { return isEnabled("NEW_CONTRACT_DETAILS"); }
   public boolean eventContractsEnabled() { return isEnabled("EVENT_CONTRACTS"); }
   public boolean isEventContractsEnabled() { return eventContractsEnabled(); }
   public boolean hasContractFilterFeature() { return isEnabled("CONTRACT_FILTER"); }
   public boolean isTradePushEnabled() { return isEnabled("TRADE_PUSH"); }
   public boolean isTradePushAdsEnabled() { return isEnabled("TRADE_PUSH_ADS"); }
   public boolean isTradePushAdvEnabled() { return isEnabled("TRADE_PUSH_ADV"); }
   public boolean isTradeGroupsEnabled() { return isEnabled("TRADE_GROUPS"); }
   public boolean isComboDetailsEnabled() { return isEnabled("COMBO_DETAILS"); }
   public boolean isEventSideColors() { return isEnabled("EVENT_SIDE_COLORS"); }
   public boolean isExtendedFlagsEnabled() { return isEnabled("EXTENDED_FLAGS"); }
   public boolean isForecastEnabled() { return isEnabled("FORECAST"); }
   public boolean isForecastTraderEnabled() { return isEnabled("FORECAST_TRADER"); }
   public boolean isViewLotsEnabled() { return isEnabled("VIEW_LOTS"); }
   public boolean isWebAppEnabled() { return isEnabled("WEB_APP"); }
   public boolean hideFeedback() { return isEnabled("HIDE_FEEDBACK"); }

   private static String text(String key, String fallback) {
      JSONObject f = s_instance.m_features;
      String v = f == null ? null : f.optString(key, null);
      return v == null || v.isEmpty() ? fallback : v;
   }

   /** Argument of the disclosures link text. */
   public static final class Disclosures {
      private Disclosures() {
      }

      public static String getArgument() {
         return text("DISCLOSURES_ARGUMENT", "");
      }
   }

   /** Name of the forecast trader product, as the features name it. */
   public static final class ForecastTrader {
      private ForecastTrader() {
      }

      public static String label() {
         return text("FORECAST_TRADER_LABEL", "ForecastTrader");
      }
   }

   public static final class TraderSettings {
      private TraderSettings() {
      }

      public static String getTraderName() {
         return ForecastTrader.label();
      }
   }
}
