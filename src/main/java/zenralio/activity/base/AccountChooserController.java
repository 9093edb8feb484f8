/*
 * Builds an account chooser inside a fragment's layout and keeps the app's current account and the
 * fragment's watermark in step with it. bindView must run first: it finds the container, builds
 * the selection listener and then calls showAccountChooser, which creates the chooser holder once,
 * fills it and selects the current account through refreshSelection. When account updates are
 * enabled, a ChooserLogic subscription repeats showAccountChooser on the UI thread after each
 * update. The owner forwards onResume, onPause and onDestroy; onDestroy releases the watermark
 * helper and the subscription.
 */
package zenralio.activity.base;

import account.AllocationDataHolder;
import account.Account;
import account.ChooserLogic;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import zenralio.shared.account.ExpandableAllocationDisplayMode;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.ui.component.AccountChoicerView;
import zenralio.shared.ui.component.AccountChoicerHolder;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;

import java.util.Collections;
import java.util.List;

import app.resources.ids.AttrIds;
import app.resources.ids.ViewIds;

import watermark.WatermarkHelper;

public class AccountChooserController {
    public SharedBaseFragment fragment;
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public AccountChoicerHolder accountChoicer;
    public WatermarkHelper allocationHelper;
    public LinearLayout chooserContainer;
    public final boolean respectPrivacyMode;
    public ChooserLogic chooserLogic;

    /**
     * respectableMode is kept and handed to the chooser again on every showAccountChooser call.
     */
    public AccountChooserController(SharedBaseFragment fragment, boolean respectableMode) {
        this.fragment = fragment;
        this.respectPrivacyMode = respectableMode;
    }

    public void showAccountChooser() {
        // The same empty list serves both the permission check and the chooser's allowed ids, so
        // the two always agree.
        List<String> allowedAllocIds = Collections.emptyList();

        if (AppConfig.getInstance().accountSettings().isChooserAllowed(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER, allowedAllocIds)) {
            // The holder is built and attached only on the first call; later calls, such as those
            // from the update subscription, reuse it and only refresh its content.
            if (accountChoicer == null) {
                FragmentActivity activity = fragment.getActivity();
                accountChoicer = AccountChoicerHolder.createWithFlag(activity, fragment.accountSelectorLayout(), false, true, BaseUIUtil.getCachedColor(activity, AttrIds.accountChooserColor), true);
                accountChoicer.attachTo(chooserContainer);
            }
            AccountChoicerView choicer = accountChoicer.getChoicer();
            choicer.showAllocations(130L);

            choicer.changeAccount(true);
            choicer.respectPrivacyMode(respectPrivacyMode);

            // An explicit account is chosen only when the same allocation id passed to
            // showAllocations yields two or more allocations; a missing or invalid current account
            // falls back to Account.DEFAULT.
            if (AllocationDataHolder.allocations(130L).size() > 1) {
                Account selectedAlloc = AppConfig.getInstance().currentAccount();
                choicer.selectedAccount(selectedAlloc != null && selectedAlloc.isValid() ? selectedAlloc : Account.DEFAULT);
            }

            choicer.allocationDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT);
            choicer.allowedAllocIds(allowedAllocIds);
            // The listener must be in place before refreshSelection, which detaches it and then
            // puts this same listener back.
            choicer.setOnItemSelectedListener(itemSelectedListener);
            refreshSelection();
        }
    }

    public void bindView(View view) {
        // Must be set before showAccountChooser, which attaches a newly built holder to this
        // container.
        chooserContainer = (LinearLayout) view.findViewById(ViewIds.accountChooserContainer);
        itemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items may be Account objects or other values; any other item is resolved by its
                // string form through AllocationDataHolder.findAccount, and the watermark is set
                // again whether or not an account was found.
                Object selItem = getChoicer(AccountChooserController.this).getChoicer().getItemAtPosition(position);
                Account alloc = selItem instanceof Account ? (Account) selItem : AllocationDataHolder.findAccount(selItem.toString());
                if (alloc != null) {
                    getAllocationHelper(AccountChooserController.this).setAccount(alloc);
                }
               getFragment(AccountChooserController.this).setWatermark();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        showAccountChooser();
        // Created after the chooser is shown; the listener reaches it only through
        // getAllocationHelper when a selection arrives.
        allocationHelper = new WatermarkHelper(view, null);

        if (AppConfig.getInstance().featureSettings().accountUpdatesEnabled()) {
            chooserLogic = new ChooserLogic("AccountChooserLogic") {
                @Override
                public void onUpdate() {
                    // Updates are not assumed to arrive on the main thread, so the rebuild is
                    // posted to the UI thread.
                    BaseTwsPlatform.runOnUiThread(() -> refreshChooser());
                }

                public final void refreshChooser() {
                    showAccountChooser();
                }
            };
            chooserLogic.subscribe();
        } else {
            // Left null so onDestroy skips unsubscribing.
            chooserLogic = null;
        }
    }

    public void onDestroy() {
        if (allocationHelper != null)
            allocationHelper.destroy();
        if (chooserLogic != null) {
            chooserLogic.unsubscribe();
        }
    }

    public void onResume() {

        if (accountChoicer != null) {
            accountChoicer.onResume();
        }
    }

    public void onPause() {
        if (accountChoicer != null) {
            accountChoicer.onPause();
        }
    }

    /**
     * Needs accountChoicer to exist, which showAccountChooser ensures before calling this. The
     * listener is detached while the view is forced back to position 0, then restored before
     * searching for the item equal to the current account; the first match is selected, and with
     * no match or an empty adapter position 0 remains. With no current account the selection is
     * left as the refreshed adapter has it.
     */
    public final void refreshSelection() {
        AccountChoicerView choicer = accountChoicer.getChoicer();
        Account selAlloc = AppConfig.getInstance().currentAccount();
        choicer.updateAdapter();
        if (selAlloc != null) {
            choicer.setOnItemSelectedListener(null);
            choicer.setSelected(false);
            choicer.setSelection(0, false);
            choicer.setOnItemSelectedListener(itemSelectedListener);
            for (int i = 0, count = choicer.getCount(); i < count; i++) {
                Object item = choicer.getItemAtPosition(i);
                if (item.equals(selAlloc)) {
                    choicer.setSelection(i);
                    break;
                }
            }
        }

        choicer.updateAdapterSelection();
    }

    /**
     * These static accessors let the anonymous listener read the controller's fields as they are
     * at event time.
     */
    public static AccountChoicerHolder getChoicer(AccountChooserController controller) {
        return controller.accountChoicer;
    }

    public static SharedBaseFragment getFragment(AccountChooserController controller) {
        return controller.fragment;
    }

    public static WatermarkHelper getAllocationHelper(AccountChooserController controller) {
        return controller.allocationHelper;
    }
}
