/*
 * Drives a countdown shown on a progress bar and recolours two optional band views and ten labels
 * as it advances. The object is started on the progress bar, and each frame applyTransformation
 * maps the linear time fraction to bar progress 0–1000 and blends every colour from its start
 * value toward a target. startFrom, directly or through startIfNeeded, stores the action to run at
 * the end. It leaves an already-running countdown alone when it is within a second of the given
 * elapsed time, and otherwise starts with a negative offset so the bar resumes part way. The
 * listener hides both panels while running, shows them again at the end and posts the pending
 * action on the main thread.
 */
package zenralio.shared.ui.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import zenralio.shared.activity.orders.OrderSubscriptionLogic2;
import zenralio.shared.ui.AnimationListenerAdapter;
import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.Record;

import app.resources.ids.AttrIds;
import app.resources.ids.ViewIds;

public class CountdownBarAnimation extends Animation {
    public final ProgressBar progressBar;
    public final View primaryPanel;
    public final View secondaryPanel;
    /**
     * Set true by startFrom just before starting and false by the end listener; read by isRunning
     * and by the resync check in startFrom.
     */
    public boolean running;
    /**
     * Last fraction passed to applyTransformation, from 0 to 1; startFrom multiplies it by the
     * duration to estimate how far a running countdown has got.
     */
    public float progress;
    public final int startTextColor;
    public final int endTextColor;
    public final int midColorA;
    public final int midColorB;
    public final int startBgColor;
    public final int endBgColor;
    public final int targetColor;
    public final View bandViewA;
    public final View bandViewB;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label4;
    public final TextView label5;
    public final TextView label6;
    public final TextView label7;
    public final TextView label8;
    public final TextView label9;
    public final TextView label10;
    /**
     * Action to run once when the countdown ends; the end listener clears it before posting, so it
     * is never posted twice.
     */
    public Runnable pendingAction;

    public CountdownBarAnimation(
            View root,
            int bandId1,
            int bandId2,
            int textId1,
            int textId2,
            int textId3,
            int textId4,
            int textId5,
            int textId6,
            int textId7,
            int textId8,
            int textId9,
            int textId10) {
        progressBar = root.findViewById(ViewIds.countdownProgress);
        primaryPanel = root.findViewById(ViewIds.primaryPanel);
        secondaryPanel = root.findViewById(ViewIds.secondaryPanel);
        startTextColor = BaseUIUtil.getColorFromView(root, AttrIds.startTextColor);
        endTextColor = BaseUIUtil.getColorFromView(root, AttrIds.endTextColor);
        midColorA = BaseUIUtil.getColorFromView(root, AttrIds.midColorA);
        midColorB = BaseUIUtil.getColorFromView(root, AttrIds.midColorB);
        startBgColor = BaseUIUtil.getColorFromView(root, AttrIds.startBgColor);
        endBgColor = BaseUIUtil.getColorFromView(root, AttrIds.endBgColor);
        targetColor = BaseUIUtil.getColorFromView(root, AttrIds.targetColor);
        bandViewA = root.findViewById(bandId1);
        bandViewB = root.findViewById(bandId2);
        label1 = root.findViewById(textId1);
        label2 = root.findViewById(textId2);
        label3 = root.findViewById(textId3);
        label4 = root.findViewById(textId4);
        label5 = root.findViewById(textId5);
        label6 = root.findViewById(textId6);
        label7 = root.findViewById(textId7);
        label8 = root.findViewById(textId8);
        label9 = root.findViewById(textId9);
        label10 = root.findViewById(textId10);
        // A maximum of 1000 lets the 0–1 fraction map with three-digit resolution, e.g. 0.4567
        // becomes 456 after truncation.
        progressBar.setMax(1000);
        // startFrom reads the configured duration again as its total, so both places rely on the
        // same configured value.
        setDuration(AppConfig.getInstance().getCountdownDuration());
        setInterpolator(new LinearInterpolator());
        setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getSecondaryPanel(CountdownBarAnimation.this).setVisibility(View.VISIBLE);
                getPrimaryPanel(CountdownBarAnimation.this).setVisibility(View.VISIBLE);
                setRunning(CountdownBarAnimation.this, false);
                if (getPendingAction(CountdownBarAnimation.this) != null) {
                    // The action is taken and the field cleared before posting, so a second end
                    // callback finds nothing to run.
                    Runnable pending = getPendingAction(CountdownBarAnimation.this);
                    setPendingAction(CountdownBarAnimation.this, null);
                    // Posting to the main looper runs the action after this callback returns
                    // instead of inside the animation's end handling.
                    new Handler(Looper.getMainLooper()).post(pending);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Both panels are hidden for the whole run and made visible again in
                // onAnimationEnd.
                getSecondaryPanel(CountdownBarAnimation.this).setVisibility(View.INVISIBLE);
                getPrimaryPanel(CountdownBarAnimation.this).setVisibility(View.INVISIBLE);
            }
        });
    }

    public static Runnable getPendingAction(CountdownBarAnimation animation) {
        return animation.pendingAction;
    }

    public static View getPrimaryPanel(CountdownBarAnimation animation) {
        return animation.secondaryPanel;
    }

    public static View getSecondaryPanel(CountdownBarAnimation animation) {
        return animation.primaryPanel;
    }

    public static void setPendingAction(CountdownBarAnimation animation, Runnable action) {
        animation.pendingAction = action;
    }

    public static void setRunning(CountdownBarAnimation animation, boolean b) {
        animation.running = b;
    }

    @Override
    public void applyTransformation(float progress, Transformation t) {
        // With the linear interpolator the fraction equals elapsed time over duration, so half the
        // duration shows 500 of 1000.
        progressBar.setProgress((int) (1000.0F * progress));
        this.progress = progress;
        // A band id missing from the layout gives a null view, so each band is optional.
        if (bandViewA != null) {
            int color = ColorUtils.blendARGB(startBgColor, targetColor, progress);
            bandViewA.setBackgroundColor(color);
        }
        if (bandViewB != null) {
            int color = ColorUtils.blendARGB(endBgColor, targetColor, progress);
            bandViewB.setBackgroundColor(color);
        }
        // Four blends pair each text colour with each middle colour; at fraction 0 they equal the
        // start or end text colour and at 1 they equal midColorA or midColorB.
        int blendStart1a =
                ColorUtils.blendARGB(
                        startTextColor,
                        midColorA,
                        progress);
        int blendEnd1a =
                ColorUtils.blendARGB(
                        endTextColor,
                        midColorA,
                        progress
                );
        int blendStart1b =
                ColorUtils.blendARGB(
                        startTextColor,
                        midColorB,
                        progress
                );
        int blendEnd1b =
                ColorUtils.blendARGB(
                        endTextColor,
                        midColorB,
                        progress
                );
        // Labels 1, 2, 3 and 5 fade start text to midColorA, label 4 to midColorB; labels 6, 7, 8
        // and 10 fade end text to midColorA, label 9 to midColorB.
        applyTextColor(blendStart1a, label1, label2, label3, label5);
        applyTextColor(blendStart1b, label4);
        applyTextColor(blendEnd1a, label6, label7, label8, label10);
        applyTextColor(blendEnd1b, label9);
    }

    /**
     * Shows the end state without running the animation; passing a null Transformation works
     * because applyTransformation never reads it, and running, the panels and the pending action
     * stay unchanged.
     */
    public void finish() {
        progressBar.setProgress(1000);
        applyTransformation(1.0F, null);
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Resumes the countdown as if elapsedMs had already passed, and replaces the action to run at
     * the end.
     */
    public void startFrom(long elapsedMs, Runnable nextAction) {
        pendingAction = nextAction;
        long totalMs = AppConfig.getInstance().getCountdownDuration();
        long offsetMs = elapsedMs;
        // An elapsed time past the total restarts from zero, e.g. total 60000 and elapsed 70000
        // gives a full 60-second run.
        if (elapsedMs > totalMs) {
            offsetMs = 0;
        }
        if (running) {
            // Example: duration 60000 and progress 0.5 give 30000; elapsed 30800 is 800 off and
            // keeps the current run, elapsed 32000 restarts it.
            long expectedElapsed = (long) (progress * this.getDuration());
            boolean inSync = Math.abs(elapsedMs - expectedElapsed) < 1000;
            if (inSync) {
                return;
            }
            progress = 0.0F;
            // The action is cleared around cancel so an end callback fired by the cancel has
            // nothing to post, then restored for the new run.
            pendingAction = null;
            progressBar.clearAnimation();
            cancel();
            pendingAction = nextAction;
        }
        // Less than half a second left does not start a run, e.g. total 60000 and offset 59700
        // leave 300.
        if (totalMs - offsetMs < 500) {
            return;
        }
        // A negative start offset makes the animation begin already offsetMs in, e.g. 15000 of
        // 60000 starts the bar at 250.
        setStartOffset(-offsetMs);
        running = true;
        progressBar.startAnimation(this);
    }

    /**
     * Null entries are skipped, matching label ids that are absent from the layout.
     */
    public final void applyTextColor(int color, TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTextColor(color);
            }
        }
    }

    /**
     * The time passed since the record's snapshot is the elapsed time. Unpaid records start or resync the
     * countdown, and paid records jump to the end state. Returns whether the record is paid.
     */
    public boolean startIfNeeded(Record record, Runnable onPayTimeout) {
        boolean isPaid = OrderSubscriptionLogic2.isPaid(record);
        long elapsed = record.getPassedFromSnapshot();
        if (!isPaid) {
            this.startFrom(elapsed, onPayTimeout);
        } else {
            finish();
        }
        return isPaid;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
