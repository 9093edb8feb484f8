/*
 * Builds intents with the RO_RW upgrade action and declares what an implementer supplies: its
 * activity, switch logic, states and a subscription key. A switch intent names the target activity
 * class and may add a bundle, flags, a result code and extra data. An upgrade intent carries only
 * the originator and a dialog id.
 */
package zenralio.shared.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import utils.Logger;

public interface RoRwSwitchContext {

	/**
	 * These are the extra keys that createSwitchIntent sets itself.
	 */
	public static final List forbiddenKeys = Collections.unmodifiableList(Arrays.asList("zenralio.base.RO_RW.originator",
		"zenralio.base.RO_RW.activityclass", "zenralio.base.RO_RW.activitybundle",  "zenralio.base.RO_RW.startForResultCode"));

    public static Intent createSwitchIntent(Class clazz, Bundle destActivityBundle,
	String originator,
	Integer intentFlags,
	Integer forResultCode,
	Bundle dataBundle)
    {
		Intent intent = new Intent("zenralio.RO_RW_UPGRADE_ACTION");
        intent.putExtra("zenralio.base.RO_RW.originator", originator);

		intent.putExtra("zenralio.base.RO_RW.activityclass", clazz.getName());
        if(destActivityBundle != null) {
            intent.putExtra("zenralio.base.RO_RW.activitybundle", destActivityBundle);
        }
        if(intentFlags != null) {
            intent.setFlags(intentFlags);
        }
        if(forResultCode != null) {
            intent.putExtra("zenralio.base.RO_RW.startForResultCode", forResultCode);
        }
		if(dataBundle != null) {
            for(String key : dataBundle.keySet()) {
                // One forbidden key drops the whole data bundle, not just that key, and the intent
                // built so far is returned.
                if(forbiddenKeys.contains(key)) {
                    Logger.err("IRoRwSwitchContextProvider.prepareIntentToStartActivity key = " + key + " is forbidden. Data bundle will not included into intent");
					return intent;
                }
            }

			intent.putExtras(dataBundle);
		}
		return intent;
    }

    public static Intent createUpgradeIntent(String originator, int dialogId) {
        Intent intent = new Intent("zenralio.RO_RW_UPGRADE_ACTION");
        intent.putExtra("zenralio.base.RO_RW.originator", originator);
        intent.putExtra("zenralio.base.RO_RW.dialogId", dialogId);
        return intent;
    }

    public Activity getActivity();


    public RoRwSwitchLogic roRwSwitchLogic();
	public ActivityStates states();
	public BaseSubscription.SubscriptionKey createSubscriptionKey();
}
