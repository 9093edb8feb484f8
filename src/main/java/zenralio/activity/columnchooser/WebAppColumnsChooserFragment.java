/*
 * Hosts the IServer columns-chooser web app on a ColumnsChooserSubscription configured from bundle
 * extras. When created, the subscription reads the layout id, layout type and optional sec type
 * from the fragment arguments. A later intent re-reads the same keys from its extras and applies
 * them, but only while the subscription exists and is active. Config menu items are shown only
 * when feedback is allowed.
 */
package zenralio.activity.columnchooser;

import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;

import columns.ColumnsChooserSubscription;

import melneno.WebAppType;

/**
 * Fragment hosting the WebApp columns chooser.
 */
public class WebAppColumnsChooserFragment extends WebDrivenFragment<ColumnsChooserSubscription> implements ConfigMenuItems {


   @Override
   public String loggerName() {
      return "WebAppColumnsChooserFragment";
   }


   //-----------------------------------------------------------------------------------------------------------------
   // overridden methods from BaseFragment base class
   //-----------------------------------------------------------------------------------------------------------------
   public BaseSubscription.SubscriptionKey createSubscriptionKeyImpl(String tag, BaseSubscription.SubscriptionKey subscriptionKey, int id){
      // The id argument is ignored; the key depends only on the tag and the parent key.
      return new BaseSubscription.SubscriptionKey(tag, subscriptionKey);
   }

   @Override
   public ColumnsChooserSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... parms) {
      // Configured from getArguments() before being returned, so the new subscription already
      // holds the layout and sec type the activity put into its extras.
      ColumnsChooserSubscription retval = new ColumnsChooserSubscription(subscriptionKey);
      //Initialize subscription
      initializeSubscription(retval, getArguments());
      return retval;
   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);

      ColumnsChooserSubscription subscription = getSubscription();
      // A missing or inactive subscription keeps its earlier parameters, and the new intent's
      // extras are not used.
      if (subscription != null && subscription.isActive()) {
         initializeSubscription(subscription, intent.getExtras());
         // apply the new parameters
         subscription.applyParameters();
      }
  }

  //-----------------------------------------------------------------------------------------------------------------
  // other methods
  //-----------------------------------------------------------------------------------------------------------------
   private void initializeSubscription(ColumnsChooserSubscription subscription, Bundle args) {
      // A null bundle or an absent key leaves that value null, and setLayout/setSecType receive
      // the nulls as they are, so a new intent without a sec type clears it.
      String layoutID = args != null ? args.getString("zenralio.layout_id") : null;
      String layoutType = args != null ? args.getString("zenralio.layout_type") : null;
      String secType = args != null ? args.getString("zenralio.activity.secType") : null;
      // Logs only the layout id and type; the sec type is not included.
      logger().log(String.format(".initializeSubscription: layoutId=%s, layoutType=%s)", layoutID, layoutType), true);
      // Apply layout ID and layout type
      subscription.setLayout(layoutID, layoutType);
      subscription.setSecType(secType);
   }

   @Override
   public WebAppType webappType() {
      return WebAppType.IServer;
   }

   @Override
   public boolean configItemsPresent() {
      // Ties the config menu to the feedback setting of the base fragment.
      return allowFeedback();
   }
}
