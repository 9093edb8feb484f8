/*
 * Keeps a list of feature-change listeners together with a stopped flag and a loading flag, and
 * logs every listener change through a PrefixedLogger built from the given name. Listeners are
 * added at most once, called in order by notifyListeners, and can be dropped all at once, either
 * directly or right after a notification. Every log call passes hasManyListeners as its flag, so
 * messages are marked once ten or more listeners are registered. isActive combines both flags: the
 * source counts as active only while it is neither stopped nor loading.
 */
package utils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FeatureSource {
   public final PrefixedLogger logger;
   public boolean stopped;
   public final AtomicBoolean loading;
   /**
    * Being copy-on-write, the list lets notifyListeners iterate a snapshot, so a listener that
    * adds or removes listeners from inside onFeaturesChanged doesn't disturb the current pass.
    */
   public final List listeners;

   public FeatureSource(String name) {
      boolean initial = false;
      this.stopped = false;
      this.loading = new AtomicBoolean(initial);
      this.listeners = new CopyOnWriteArrayList();
      this.logger = new PrefixedLogger(name);
   }

   public void addListener(FeaturesHelper.FeaturesListener listener) {
      // A listener that is already present is ignored, and nothing is logged for it.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
         base.Logger log = this.getLogger();
         StringBuilder message = new StringBuilder();
         message.append(".addListener. Amount of listeners: ").append(this.listeners.size());
         log.log(message.toString(), this.hasManyListeners());
      }

   }

   public void resume() {
      this.setStopped(false);
   }

   public void clearListeners() {
      int count = this.listeners.size();
      this.listeners.clear();

      base.Logger log = this.getLogger();
      StringBuilder message = new StringBuilder();
      message.append(".clearListeners. Listeners cleaned: ").append(count);
      log.log(message.toString(), this.hasManyListeners());
   }

   public void setStopped(boolean stopped) {
      this.stopped = stopped;
   }

   public boolean isStopped() {
      return this.stopped;
   }

   // Used as the log flag: many listeners are worth reporting.
   public boolean hasManyListeners() {
      // With 10 listeners this returns true; with 9 it returns false.
      return this.listeners.size() >= 10;
   }

   public PrefixedLogger getLogger() {
      return this.logger;
   }

   public void notifyListeners(boolean clearAfter) {
      base.Logger log = this.getLogger();
      StringBuilder message = new StringBuilder();
      message.append(".notifyListeners Listeners amount: ").append(this.listeners.size());
      log.log(message.toString(), this.hasManyListeners());
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         ((FeaturesHelper.FeaturesListener)iterator.next()).onFeaturesChanged();
      }

      // With clearAfter true, every registration lasts for a single notification; the clear also
      // logs how many listeners were removed.
      if (clearAfter) {
         this.clearListeners();
      }

   }

   public void removeListener(FeaturesHelper.FeaturesListener listener) {
      this.listeners.remove(listener);
      base.Logger log = this.getLogger();
      StringBuilder message = new StringBuilder();
      message.append(".removeListener. Amount of listeners: ").append(this.listeners.size());
      log.log(message.toString(), this.hasManyListeners());
   }

   public AtomicBoolean getLoading() {
      return this.loading;
   }

   public boolean isActive() {
      return !this.stopped && !this.loading.get();
   }
}
