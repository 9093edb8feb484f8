/*
 * Receives the result of a features request and moves both outcomes onto the app's posted-task
 * queue through AppInstance.post before touching the FeaturesHelper. Either way the helper's
 * loading flag is reset first. A failure is logged and passed to FeaturesHelper.handleLoadFailure.
 * A response is saved only if it changed, after which the listeners are either notified and
 * cleared or just cleared, and the app's features observer is told.
 */
package utils;

import org.json.JSONObject;

import zenralio.shared.app.AppInstance;
import control.AppConfig;
import messages.ApiError;
import melneno.JsonCallback;

public class FeaturesLoadCallback implements JsonCallback {
   private final FeaturesHelper featuresHelper;

   public FeaturesLoadCallback(FeaturesHelper featuresHelper) {
      this.featuresHelper = featuresHelper;
   }

   @Override
   public void onFailure(String reason) {
      AppInstance.instance().post(() -> {
         this.handleError(reason);
      });
   }

   @Override
   public void onResponse(JSONObject features, ApiError error) {
      AppInstance.instance().post(() -> {
         this.applyFeatures(features);
      });
   }

   public final void handleError(String reason) {
      this.featuresHelper.getLoading().set(false);
      this.featuresHelper.getLogger().err("Failed to load AB features, reason: " + reason);
      FeaturesHelper.handleLoadFailure(this.featuresHelper, this.featuresHelper.hasManyListeners());
   }

   public final void applyFeatures(JSONObject features) {
      this.featuresHelper.getLogger().log("Received AB features", this.featuresHelper.hasManyListeners());
      this.featuresHelper.getLoading().set(false);
      // In both branches the listener list ends up empty, so a listener must register again to
      // hear about the next load.
      if (FeaturesHelper.saveIfChanged(this.featuresHelper, features)) {
         this.featuresHelper.getLogger().log("Saved changed AB features: " + features, this.featuresHelper.hasManyListeners());
         this.featuresHelper.notifyListeners(true);
      } else {
         this.featuresHelper.getLogger().log("No change in AB features. Clearing listeners", this.featuresHelper.hasManyListeners());
         this.featuresHelper.clearListeners();
      }

      // Reached for every response, changed or not, but never from handleError.
      AppConfig.instance().featuresObserver().onFeaturesReceived();
   }
}
