package zenralio.activity.columnchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.melneno.WebDrivenFragmentActivity;
import zenralio.app.R;
import zenralio.shared.ui.table.LayoutDescriptor;
import zenralio.shared.util.ResultCodes;

import strings.StringUtils;

/**
 * Standalone activity hosting the WebApp columns chooser.
 */
public class WebAppColumnsChooserActivity extends WebDrivenFragmentActivity<WebAppColumnsChooserFragment> {
   /**
    * Method starts this activity for required layout.
    *
    * @param callerActivity task activity from which layout normal columns should be started
    * @param layout         layout descriptor associated with task.
    */
   public static void startActivityForResult(Activity callerActivity, LayoutDescriptor layout) {
      // Passing null means the security-type and title extras are left out.
      startActivityForResult(callerActivity, layout, null);
   }
   /**
    * Method starts this activity for required layout and sec type.
    *
    * @param callerActivity task activity from which layout normal columns should be started
    * @param layout         layout descriptor associated with task.
    * @param secType        optional security type, ignored if null or empty
    */
   public static void startActivityForResult(Activity callerActivity, LayoutDescriptor layout, String secType) {
      // Passing null leaves out the title extra.
      startActivityForResult(callerActivity, layout, secType, null);
   }

   /**
    * Method starts this activity for required layout and sec type.
    *
    * @param callerActivity task activity from which layout normal columns should be started
    * @param layout         layout descriptor associated with task.
    * @param secType        optional security type, ignored if null or empty
    * @param title          optional activity title, ignored if null or empty
    */
   public static void startActivityForResult(Activity callerActivity, LayoutDescriptor layout, String secType,
                                             String title) {
      Intent intent = new Intent(callerActivity, WebAppColumnsChooserActivity.class);
      // The fragment reads both values back with getString under the same keys.
      intent.putExtra("zenralio.layout_id", layout.layoutId());
      intent.putExtra("zenralio.layout_type", layout.layoutType().code());
      if (StringUtils.isNotEmpty(secType)) {
         intent.putExtra("zenralio.activity.secType", secType);
      }
      if (StringUtils.isNotEmpty(title)) {
         intent.putExtra("zenralio.activity.title", title);
      }
      // If an instance is already in the task, the activities above it are cleared. That instance
      // then receives onNewIntent instead of being recreated, and the fragment reapplies the new
      // extras there.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      callerActivity.startActivityForResult(intent, ResultCodes.COLUMNS_CHOOSER);
   }


   //-----------------------------------------------------------------------------------------------------------------
   // overridden methods from Activity base class
   //-----------------------------------------------------------------------------------------------------------------
   /** @return column chooser fragment */
   @Override
   public WebAppColumnsChooserFragment createFragment() {
      WebAppColumnsChooserFragment fragment = new WebAppColumnsChooserFragment();
      // The fragment receives every intent extra as its arguments.
      fragment.setArguments(getIntent().getExtras());

      // This assumes the intent has extras. When started through startActivityForResult they
      // always contain the layout id.
      String title = getIntent().getExtras().getString("zenralio.activity.title");
      if (StringUtils.isNotEmpty(title)) {
         setTitle(title);
      }
      return fragment;
   }

   @Override
   public int customTitleLayoutId() {
      return R.layout.window_title_nofyi_back;
   }

   @Override
   public Intent finishWebAppIntent() {
      Intent currIntent   = getIntent();
      // The result carries only the layout id. With no id, or an empty one, the base result intent
      // is used.
      String newLayoutID = currIntent != null ? currIntent.getStringExtra("zenralio.layout_id") : null;
      if (StringUtils.isEmpty(newLayoutID)) {
         return super.finishWebAppIntent();
      }

      Intent retval = new Intent();
      retval.putExtra("zenralio.layout_id", newLayoutID);

      return retval;
   }

   @Override
   public boolean isNavigationRoot() {
      return false;
   }

   @Override
   public boolean isTransparent() {
      return true;
   }
   /** Method updates activity title from the intent */
   @Override
   public void onCreateGuarded(Bundle savedInstanceState) {
      super.onCreateGuarded(savedInstanceState);
      Intent inputParams = getIntent();
      // The title extra is put only when it is non-empty, so its presence means a usable title.
      if(inputParams.hasExtra("zenralio.activity.title")) {
         setTitle(inputParams.getStringExtra("zenralio.activity.title"));
      }
   }
}
