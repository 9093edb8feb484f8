/*
 * Decides once, in the constructor, whether an allocation screen can be opened and which intent
 * opens it. The checks run in a fixed order: storage, app readiness, config restriction and
 * session state first, then the current account's validity, then the feature flags. The first
 * failing check leaves every field null or 0, and later checks are not evaluated. When an intent
 * is chosen, the allocation field also holds the current account. Callers read the result through
 * the getters and test hasIntent().
 */
package app.allocation;

import account.Account;
import account.AllocationDataHolder;

import android.content.Context;
import android.content.Intent;

import zenralio.shared.app.AppContext;
import zenralio.shared.persistent.UserPersistentStorage;

import control.AppConfig;
import control.FeatureFlags;

import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;

import app.android.ServiceLocator;

import utils.FeaturesHelper;

/**
 * Resolves the allocation intent.  If {@link #hasIntent()} returns false, no
 * allocation screen is available.
 */
public class AllocationLaunch {

    /**
     * Holds the current account only on the two branches that build an intent; it is null on every
     * other path.
     */
    public final Account allocation;
    public final int requestCode;
    public final int resultCode;
    public final Intent intent;

    public AllocationLaunch(final Context context) {

        final FeaturesHelper fh = FeaturesHelper.instance();

        // Each early exit assigns all four final fields before returning, because Java requires
        // every final field to be set on every path out of the constructor.
        if (UserPersistentStorage.current() == null
                || !AppContext.instance().isReady()
                || AppConfig.isRestricted()
                || AppConfig.instance().session().isLimited()
                || AppConfig.instance().session().isExpired()) {

            this.intent = null;
            this.requestCode = 0;
            this.resultCode = 0;
            this.allocation = null;
            return;
        }

        final Account a = AllocationDataHolder.current();
        if (a == null || !a.isValid()) {
            this.intent = null;
            this.requestCode = 0;
            this.resultCode = 0;
            this.allocation = null;
            return;
        }

        // Example: allocation is enabled, the templates flag is on and the edit flag is off. This
        // test then fails, and the templates branch is taken only if the helper also enables
        // templates.
        if (fh.allocationEnabled()
                && (!FeatureFlags.isAllocationTemplatesEnabled() || FeatureFlags.isAllocationEditEnabled())) {
            this.intent = ServiceLocator.getActivityRouter().allocationIntent(context);
            // Only this branch sets nonzero codes; after the templates branch both codes read 0.
            this.requestCode = StringIds.allocation_title;
            this.resultCode = DrawableIds.allocation_icon;
            this.allocation = a;
        } else if (fh.allocationTemplatesEnabled() && FeatureFlags.isAllocationTemplatesEnabled()) {
            this.intent = ServiceLocator.getActivityRouter().allocationTemplatesIntent(context);
            this.requestCode = 0;
            this.resultCode = 0;
            this.allocation = a;
        } else {
            this.intent = null;
            this.requestCode = 0;
            this.resultCode = 0;
            this.allocation = null;
        }
    }

    public Account getAllocation() {
        return allocation;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * False for any failed gate, for a missing or invalid account, and when neither allocation
     * feature applies.
     */
    public boolean hasIntent() {
        return intent != null;
    }
}
