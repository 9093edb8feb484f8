package zenralio.activity.selectcontract;

import android.widget.Toast;

import accountdialog.ActivityLauncher;

import zenralio.activity.base.BaseActivity;
import zenralio.shared.activity.base.BaseSubscription;

import contract.BriteZa;

import java.util.List;

import contract.ContractDetailsBuilder;

public abstract class AbstractContractSelectActivity extends BaseActivity {
   private QueryContractSubscription m_subscription;

   @Override
   public boolean isTransparent() {
      return true;
   }

   /*
    * Default implementation of BaseActivity.getSubscription().
    * Attempt to locate subscription instance in cache.  Otherwise,
    * create new subscription instance.
    */
   @Override
   public QueryContractSubscription getSubscription() {
      // Resolved once and then cached; a cached subscription is reused only if it is a
      // QueryContractSubscription, otherwise a new one is created.
      if (m_subscription == null) {
         BaseSubscription sub = locateSubscription();
         if (sub instanceof QueryContractSubscription) {
            m_subscription = (QueryContractSubscription)sub;
         } else {
            m_subscription = createSubscription();
         }
      }
      return m_subscription;
   }

   // Creates the activity's subscription object
   public QueryContractSubscription createSubscription() {
      return new QueryContractSubscription(createSubscriptionKey());
   }

   // Creates activity subscription key
   @Override
   public BaseSubscription.SubscriptionKey createSubscriptionKey() {
      // -1 is the default when the intent has no counter extra, giving a key built from the class
      // name alone.
      return createSubsKey( getIntent().getIntExtra("zenralio.intent.counter", -1) );
   }

   public static BaseSubscription.SubscriptionKey createSubsKey( int counter) {
      // The key name is always AbstractContractSelectActivity, never the concrete subclass; only
      // the counter tells instances apart.
      return counter == -1 ?
          new BaseSubscription.SubscriptionKey( AbstractContractSelectActivity.class.getName() ) :
          new BaseSubscription.SubscriptionKey( AbstractContractSelectActivity.class.getName(), counter);
   }

   // Displays status or informational message using Toast
   public void showMessage( final String msg) {
      // Toast has to be shown on the UI thread, so this can be called from any thread.
      runOnUiThread( () -> Toast.makeText( this, msg, Toast.LENGTH_LONG).show() );
   }

   public abstract void setTypeAheadLoading( boolean isLoading);
   public abstract void makeSnackbar( String reason);
   public abstract void quickAddToWatchlist( List<ContractDetailsBuilder> contractDetails, BriteZa.QuickAddToWatchlist quickAddToList);

   /**
    * Show trading permissions settings activity with the reason provided
    * @param reason The reason trading permissions settings activity is shown
    */
   public void showTradingPermissionSettings(String reason) {
      ActivityLauncher.showTradingPermissionSettings(this, reason);
   }
}
