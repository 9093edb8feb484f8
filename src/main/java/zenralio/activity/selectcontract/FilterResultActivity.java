/*
 * Hosts a FilterResultFragment as the single fragment of a themed screen with a back-style title
 * bar and no navigation menu.
 */
package zenralio.activity.selectcontract;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.app.R;

public class FilterResultActivity extends BaseSingleFragmentActivity {

   @Override
   public int customTitleLayoutId() {
      return R.layout.window_title_nofeedback_back;
   }

   @Override
   public boolean allowShowNavMenu() {
      return false;
   }

   @Override
   public boolean supportsTheming() {
      return true;
   }

   @Override
   public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
      super.onCreateGuarded(savedInstanceState);

      // Tapping the toolbar's navigation view calls onBackPressed, so it behaves like the system
      // back key.
      getTwsToolbar().getNavigationView().setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick( View v) {
            onBackPressed();
         }
      });
   }

   /**
    * Each call returns a new FilterResultFragment instance.
    */
   @Override
   public BaseActivityCallbacks createFragment() {
      return new FilterResultFragment();
   }
}
