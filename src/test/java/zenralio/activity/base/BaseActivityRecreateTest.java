/*
 * Checks that a BaseSubscription follows the lifetime of a screen rather than of one activity or
 * fragment instance. Two test screens are used: ScreenActivity owns its subscription directly, and
 * PagesActivity hosts a PageFragment that owns one. Recreating the activity rebinds the same
 * subscription to the new instances. Finishing and destroying ends it and removes it from the key
 * lookup. Replacing a page with another class ends the old page's subscription unless it was
 * marked keep-alive.
 */
package zenralio.activity.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zenralio.shared.activity.base.BaseSubscription;

/** A screen's subscription survives the activity's recreation and ends with the screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityRecreateTest {

    /**
     * Reuses a subscription located for this screen, as after recreation, and creates one with a
     * new key only when none is found.
     */
    public static class ScreenActivity extends BaseActivity {
        @Override
        public BaseSubscription getSubscription() {
            final NoOpSubscription found = locateSubscription();
            return found != null ? found : new NoOpSubscription(createSubscriptionKey());
        }
    }

    /**
     * Creates its subscription in onCreateGuarded, so it exists as soon as the fragment is created
     * and can be compared across recreation.
     */
    public static class PageFragment extends BaseFragment<NoOpSubscription> {
        @Override
        public NoOpSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
            return new NoOpSubscription(key);
        }

        @Override
        public void onCreateGuarded(Bundle savedInstanceState) {
            getOrCreateSubscription();
        }

        @Override
        public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A bare view is enough, since the tests look only at subscriptions.
            return new View(getContext());
        }
    }

    /** A page of another class (a page of the same class and screen finds its kept subscription again). */
    public static class OtherPageFragment extends PageFragment {
    }

    public static class PagesActivity extends BaseSingleFragmentActivity<PageFragment> {
        @Override
        public PageFragment createFragment() {
            return new PageFragment();
        }
    }

    @Test
    public void fragmentPageKeepsItsSubscriptionAcrossRecreate() {
        final ActivityController<PagesActivity> controller = Robolectric.buildActivity(PagesActivity.class).setup();
        final PageFragment first = controller.get().fragment();
        final BaseSubscription sub = first.getSubscription();
        assertSame(first, sub.getFragment());
        assertSame(controller.get(), sub.activity());

        // Recreation builds new activity and fragment instances, but the subscription is found
        // again and repointed at both.
        controller.recreate();
        final PageFragment second = controller.get().fragment();
        assertNotSame(first, second);
        assertSame(sub, second.getSubscription());
        assertSame(second, sub.getFragment());
        assertSame(controller.get(), sub.activity());

        // Finishing before destroy makes the destroy the end of the screen rather than a
        // configuration change, so the subscription is destroyed.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(sub.isDestroyed());
    }

    @Test
    public void replacedPageEndsItsSubscriptionUnlessKeptAlive() {
        final PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).setup().get();
        final BaseSubscription first = activity.fragment().getSubscription();
        // A page of another class does not find the old subscription, so switching to it ends that
        // subscription.
        activity.changeFragment(OtherPageFragment.class, null);
        assertTrue(first.isDestroyed());

        final BaseSubscription second = activity.fragment().getSubscription();
        // Keep-alive lets the subscription outlive its page: it is detached from the fragment but
        // can still be found by its key.
        second.setKeepAlive(true);
        activity.changeFragment(PageFragment.class, null);
        assertFalse(second.isDestroyed());
        assertNull(second.getFragment());
        assertSame(second, BaseSubscription.findByKey(second.getKey()));
    }

    @Test
    public void subscriptionRebindsAfterRecreateAndEndsOnFinish() {
        final ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        final ScreenActivity first = controller.get();
        final BaseSubscription sub = first.getSubscription();
        assertSame(first, sub.activity());
        assertTrue(sub.isSubscribed());

        controller.recreate();
        final ScreenActivity second = controller.get();
        assertSame(sub, second.getSubscription());
        assertSame(second, sub.activity());
        assertTrue(sub.isSubscribed());
        assertFalse(sub.isDestroyed());

        second.finish();
        controller.pause().stop().destroy();
        assertTrue(sub.isDestroyed());
        assertFalse(sub.isSubscribed());
        // Once the screen ends, the key no longer finds the subscription, so a later screen cannot
        // pick it up.
        assertNull(BaseSubscription.findByKey(sub.getKey()));
    }
}
