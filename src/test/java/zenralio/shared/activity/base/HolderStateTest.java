package zenralio.shared.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The one current state of a screen holder, as the order screens use it: an hourglass is a state
 * like a dialog; a warning that must be accepted waits until the current dialog is closed, is
 * shown again on a new activity, and the hourglass of a request is no longer current once a
 * dialog took over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HolderStateTest {

    /** A warning host like the order screens': pending until the user accepted it. */
    static class Warning extends ActivityBaseHolder.DialogHost {
        boolean pending;
        boolean recreatedOnLastShow;

        Warning(ActivityBaseHolder holder) {
            holder.super();
        }

        @Override
        public boolean isPending() {
            return pending;
        }

        @Override
        public void reset() {
            pending = false;
        }

        @Override
        public Dialog createDialog() {
            recreatedOnLastShow = isRecreated();
            return new AlertDialog.Builder(holder().activity()).setMessage("accept?").create();
        }
    }

    private static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dialogTakesOverHourglassAndPendingWarningWaitsForTheCurrentDialog() {
        ActivityBaseHolder holder = new ActivityBaseHolder(new BaseSubscription.SubscriptionKey("orders-test"));
        holder.bind(newActivity(), null);

        ActivityBaseHolder.HourglassState loading = holder.new HourglassState(true);
        loading.start();
        assertSame(loading, holder.currentState());
        assertTrue(loading.isActive());

        // a warning arrives while the request's hourglass runs: it takes over, the hourglass ends
        Warning warning = new Warning(holder);
        warning.pending = true;
        warning.setShown(false);
        holder.updateState();
        assertSame(warning, holder.currentState());
        assertFalse(loading.isActive());
        assertTrue(warning.getDialog().isShowing());
        assertFalse(warning.recreatedOnLastShow);

        // a message comes on top; the warning stays pending and comes back once it is closed
        ActivityBaseHolder.MessageDialogHost message = holder.new MessageDialogHost();
        message.showMessage("order rejected", holder.dismissRunnable);
        assertSame(message, holder.currentState());
        assertNull(warning.getDialog());
        message.getDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertSame(warning, holder.currentState());
        assertTrue(warning.getDialog().isShowing());

        // a new activity of the screen gets the same warning again, as a recreated dialog
        holder.bind(newActivity(), null);
        assertSame(warning, holder.currentState());
        assertTrue(warning.recreatedOnLastShow);

        holder.removeState(warning);
        assertNull(holder.currentState());
        assertFalse(warning.isPending());
    }

    /** An action started again (a second order submit) reports its own outcome once, not the earlier one first. */
    @Test
    public void actionStartedAgainReportsOnlyItsOwnOutcome() {
        ActivityBaseHolder holder = new ActivityBaseHolder(new BaseSubscription.SubscriptionKey("action-test"));
        holder.bind(newActivity(), null);
        List<Integer> reports = new ArrayList<>();
        int[] runs = {0};
        ActivityBaseHolder.ActionState action = holder.new ActionState(false) {
            @Override
            public void perform() {
                runs[0]++;
            }

            @Override
            public void onFinished() {
                reports.add(runs[0]);
            }
        };
        action.start();
        action.finish();
        action.start();
        assertEquals(Arrays.asList(1, 2), reports);
    }
}
