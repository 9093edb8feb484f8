package zenralio.activity.closeallpositions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import account.AccountUtils;

import zenralio.activity.base.BaseActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.RoRwSwitchLogic2;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.PermissionUtils;

import control.AppConfig;

import dialogs.CapErrorDialog;

import orders.OrderMessages;
import orders.OrderRequest;
import orders.PreviewResponse;

import positions.CloseAllPositionsCallback;
import positions.CloseAllPositionsLogic;
import positions.CloseAllPositionsSubscription;

import app.resources.AndroidResources;

import app.bridge.SubscriptionManager;

import utils.Logger;
import utils.PrivacyModeSnackbar;

/**
 * Activity for Close All Positions function. It shows message box for confirmation of positions closing and allows to
 * browse EU cost reports for closing positions.
 **/
public class CloseAllPositionsActivity extends BaseActivity implements
      CloseAllPositionsCallback,
      ConfigMenuItems
{
   private View m_costReportButton;

   private CloseAllPositionsSubscription m_subscription;
   private CloseAllPositionsLogic m_logic;


   //-----------------------------------------------------------------------------------------------------------------
   // method handling subscription
   //-----------------------------------------------------------------------------------------------------------------
   /** @return subscription related to this activity */
   @Override
   public CloseAllPositionsSubscription getSubscription() {
      // Resolved lazily in three steps: the cached instance, then an existing subscription, then a
      // new one built from the close-all key. The result is cached for the lifetime of this
      // activity.
      if (m_subscription == null) {
         m_subscription = locateSubscription();
      }
      if (m_subscription == null) {
         m_subscription = new CloseAllPositionsSubscription(createSubscriptionKey());
      }
      return m_subscription;
   }

   //-----------------------------------------------------------------------------------------------------------------
   // method controlling activity lifecycle
   //-----------------------------------------------------------------------------------------------------------------
   /**
    * Method submits close all positions order. This method is called from the
    * {@link RoRwSwitchLogic2} instance of this activity.
    */
   public static void submitOrderFromInner(CloseAllPositionsActivity activity) {
      activity.transmitOrderSubmitMessage();
   }

   /**
    * Static method encapsulating the logic how to start this activity.
    */
   public static void startActivity(BaseActivity caller) {
      Intent intent = new Intent(caller, CloseAllPositionsActivity.class);
      // Started through RoRwSwitchLogic2, not with a plain startActivity.
      RoRwSwitchLogic2.startActivity(caller, intent, null);
   }

   /**
    * Method transmits message to W server that it should generate EU cost report.
    */
   private void transmitIbkrCostReportMessage() {
      OrderRequest cmdCapCosReportMessage = m_logic.createOrderRequest();
      // createOrderRequest may return null. In that case no cost report request is sent.
      if (cmdCapCosReportMessage != null) {
         getSubscription().sendMessage(OrderMessages.createCostReportMessage(cmdCapCosReportMessage));
      }
   }


   /**
    * Method transmits message to W server that order should be submitted.
    */
   private void transmitOrderSubmitMessage() {
      OrderRequest cmdCapSubmitOrderMessage = m_logic.createOrderRequest();
      // With no order request, nothing is submitted and the user sees no feedback.
      if (cmdCapSubmitOrderMessage != null) {
         getSubscription().sendMessage(OrderMessages.createSubmitMessage(cmdCapSubmitOrderMessage));
      }
   }


   //-----------------------------------------------------------------------------------------------------------------
   // overridden methods from BaseActivity
   //-----------------------------------------------------------------------------------------------------------------
   @Override
   public RoRwSwitchLogic2 createRoRwSwitchLogic() {
      return new RoRwSwitchLogic2(this) {
         @Override
         public String getLogTag() {
            return "CloseAllPositionsActivity.RoRwSwitchLogic";
         }
         /** Method instructs this logic how to change into the RW mode **/
         @Override
         public boolean handleRoRwUpgrade(Activity activity, Intent targetIntent) {
            // the base logic has handled the request itself
            if (super.handleRoRwUpgrade(activity, targetIntent)) {
               return true;
            }
            // otherwise execute Close All Positions order
            CloseAllPositionsActivity.submitOrderFromInner(CloseAllPositionsActivity.this);
            return true;
         }
      };
   }


   @Override
   public BaseSubscription.SubscriptionKey createSubscriptionKey() {
      return SubscriptionManager.closeAllKey;
   }

   @Override
   public boolean supportsTheming() {
      return true;
   }

   @Override
   public int customTitleLayoutId() {
      return R.layout.window_title_close_all_positions;
   }

   @Override
   public Dialog onCreateDialog(int id, Bundle args) {
      // Dialog 113 is also filled in onPrepareDialog, so keep the two ids in step.
      if (id == 110) {
         // toolbar popup menu provided by the close all positions subscription
         return getSubscription().createPopupMenuDialog();
      } else if (id == 113) {
         // response processing error of the close all positions subscription
         return getSubscription().createErrorDialog(this, args);
      } else {
         return super.onCreateDialog(id, args);
      }
   }

   @Override
   public void onCreateGuarded(Bundle savedInstanceState) {
      setRootContainerType(ContainerType.COORDINATOR_LAYOUT);
      setContentView(R.layout.close_all_positions);
      View contentView = contentView();

      // The toolbar navigation icon and the cancel button share this listener, so both behave like
      // a back press.
      View.OnClickListener clickListener = (View b) -> { onBackPressed(); };

      TwsToolbar toolbar =  getTwsToolbar();
      if (toolbar != null) {
         toolbar.setTitleText(AndroidResources.getString(R.string.CLOSE_POSITIONS));
         toolbar.getNavigationView().setOnClickListener(clickListener);
         // The red toolbar, warning style and red status bar together mark this screen as a
         // warning.
         int colorRes = BaseUIUtil.getColorFromView(contentView, R.attr.common_red_100);
         toolbar.setBackgroundColor(colorRes);
         toolbar.setWarningStyle(true);
      }
      tintStatusBar(BaseUIUtil.getColorFromView(contentView, R.attr.common_red_statusbar), false);

      contentView.findViewById(R.id.cap_cancel).setOnClickListener (clickListener);

      // Confirm does not submit directly. Submission happens in handleRoRwUpgrade of the logic
      // created above.
      contentView.findViewById(R.id.cap_confirm).setOnClickListener((View b) -> { roRwSwitchLogic().upgradeToRw(null); });

      m_costReportButton = contentView.findViewById(R.id.cap_cost_impact);
      m_costReportButton.setOnClickListener((View b) -> { requestOrderPreviewWithIbkrEuCostReport(); });

      // Both times stay null on a fresh start. Their keys must match those written in
      // onSaveInstanceStateGuarded.
      String orderTime       = null;
      String orderCancelTime = null;
      if (savedInstanceState != null) {
         orderTime       = savedInstanceState.getString("zenralio.cap.order.time.extra");
         orderCancelTime = savedInstanceState.getString("zenralio.cap.order.cancel.time.extra");
      }
      m_logic = new CloseAllPositionsLogic(this, (ViewGroup) contentView.findViewById(R.id.container),
            orderTime, orderCancelTime);

      PreviewResponse response = getSubscription().previewResponse();
      // At this point the button is shown only if a cached preview already has a cost report.
      // processInitialResponse updates it when a response arrives.
      if (response != null && response.hasCostReport()) {
         m_costReportButton.setVisibility(View.VISIBLE);
      }

      // The account warning dialog is shown only on first creation, not when the activity is
      // recreated from saved state.
      if (savedInstanceState == null) {
         if ( AccountUtils.needsWarning(AppConfig.instance().account()) ) {
            showDialog(163);
         }
      }

      PrivacyModeSnackbar pm = new PrivacyModeSnackbar();
      pm.showOnActivity(this, m_costReportButton);
   }

   @Override
   public void onPause() {
      super.onPause();
      // The null check covers calls made before onCreateGuarded has created m_logic.
      if (m_logic != null) {
         m_logic.pause();
      }
   }

   @Override
   public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
      if (id == 113 && dialog instanceof CapErrorDialog) {
         ((CapErrorDialog) dialog).setMessage(args.getString("cap_error_message", ""));
      }
      super.onPrepareDialog(id, dialog, args);
   }

   @Override
   public void onResumeGuarded() {
      super.onResumeGuarded();
      if (m_logic != null) {
         m_logic.resume();
      }
   }

   @Override
   public void onSaveInstanceStateGuarded(final Bundle outState) {
      super.onSaveInstanceStateGuarded(outState);
      // m_logic is used without a null check, so this assumes onCreateGuarded has already run.
      outState.putString("zenralio.cap.order.time.extra", m_logic.orderTime());
      outState.putString("zenralio.cap.order.cancel.time.extra", m_logic.orderCancelTime());
   }

   @Override
   public void onStop() {
      super.onStop();
      if (m_logic != null) {
         m_logic.stop();
      }
   }

   @Override
   public void onStoragePermissionsChanged(boolean granted) {
      // A pending cost report is resent after the permission is granted. It runs later through
      // post, not inside this callback.
      if (granted && getSubscription().isCostReportPending()) {
         BaseTwsPlatform.post(this::requestOrderPreviewWithIbkrEuCostReport);
      }
   }

   //-----------------------------------------------------------------------------------------------------------------
   // overridden methods from CloseAllPositionCallback
   //-----------------------------------------------------------------------------------------------------------------
   /** Method is called with preview response of W server and updates UI - shows or hides report button **/
   @Override
   public void processInitialResponse(PreviewResponse cmdCapPreviewResponse) {
      // Check if the close all positions order confirmation window contains 'view EU cost report' link
      BaseUIUtil.setVisibleOrGone(m_costReportButton, cmdCapPreviewResponse.hasCostReport());
   }


   //=================================================================================================================
   // Cost report related methods
   // Notice: the request is marked as pending first:
   //         - if the storage permission is missing - the request stays pending and is repeated
   //           once the permission is granted
   //         - otherwise - initiates request to W server to generate cost report for closing positions.
   //=================================================================================================================

   public void requestOrderPreviewWithIbkrEuCostReport() {
      CloseAllPositionsSubscription subscription = getSubscription();
      subscription.setCostReportPending(true);
      if (!PermissionUtils.missingStoragePermission(activity())) {
         // The flag is cleared before sending, so a later permission change does not send the
         // request again.
         subscription.setCostReportPending(false);
         // The permission is already granted and the event: open EU cost reports will be processed
         transmitIbkrCostReportMessage();
      } else {
         Logger.warning("CloseAllPositionsActivity.requestOrderPreviewWithIbkrEuCostReport: no external storage permission");
      }
   }
}
