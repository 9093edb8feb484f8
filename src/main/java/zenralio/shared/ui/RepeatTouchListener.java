/*
 * Turns a held touch into repeated onRepeat calls. ACTION_DOWN schedules a RepeatTask on a daemon
 * timer shared across listeners: the first tick comes after 250 ms and later ticks every 100 ms.
 * The task fires once threshold+1 ticks have passed, and it lowers the threshold after each fire
 * while accelerating. Dragging outside the view stops the acceleration and sets the threshold from
 * the distance instead. Up, cancel, a hidden view or an unexpected action cancels the task. The
 * listener never consumes events, so the view still handles its own touches.
 */
package zenralio.shared.ui;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import utils.Logger;

public abstract class RepeatTouchListener implements View.OnTouchListener {

    // =================================================================================================================
    // static

    public static int maxDistancePx = -1;
    /**
     * A weak reference lets the timer be collected once no listener holds it, since each listener
     * keeps a strong reference in its own field.
     */
    public static WeakReference sharedTimerRef;

    public static Timer getSharedTimer() {
        Timer timer;
        if (sharedTimerRef == null || (timer = (Timer) sharedTimerRef.get()) == null) {
            timer = new Timer("Repeatable touch listener", true);
            sharedTimerRef = new WeakReference<>(timer);
        }
        return timer;
    }

    public class RepeatTask extends TimerTask {

        /**
         * threshold and accelerate are volatile because onTouch writes them on the UI thread while
         * the timer thread reads them.
         */
        public volatile boolean accelerate;
        public final View view;
        public volatile int threshold;
        public int tickCount = 0;

        public RepeatTask(View view, int threshold, boolean squareRootScale) {
            this.view = view;
            this.threshold = threshold;
            this.accelerate = squareRootScale;
        }

        @Override
        public void run() {
            // Starting at 5 gives fires at 750, 1250, 1650, 1950 and 2150 ms, and then one fire on
            // every 100 ms tick once the threshold reaches 0.
            if (tickCount++ >= threshold) {
                tickCount = 0;
                if (accelerate) {
                    threshold = Math.max(threshold - 1, 0);
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is true once the press has ended, so repeats already posted but
                        // not yet run are dropped after release.
                        if (! RepeatTouchListener.this.touching) {
                            RepeatTouchListener.this.onRepeat(view);
                        }
                    }
                });
            }
        }
    }

    public RepeatTask repeatTask;
    public boolean touching;
    public final Timer timer;
    public Rect hitRect = new Rect();

    public abstract void onRepeat(View view);

    public RepeatTouchListener() {
        this.timer = getSharedTimer();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getVisibility() != View.VISIBLE) {
            if (repeatTask != null) {
                touching = true;
                repeatTask.cancel();
            }
            return false;
        }
        if (maxDistancePx == -1) {
            // Computed once, as 200 dp in pixels from the first view's display metrics, and then
            // shared by all listeners.
            maxDistancePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, view.getResources().getDisplayMetrics());
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = false;
                if (repeatTask != null) {
                    repeatTask.cancel();
                }
                repeatTask = new RepeatTask(view, 5, true);
                timer.schedule(repeatTask, 250, 100);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = true;
                repeatTask.cancel();
                break;

            case MotionEvent.ACTION_MOVE:
                touching = false;
                view.getHitRect(hitRect);
                // getX and getY are relative to the view, so adding left and top converts them to
                // the parent coordinates that getHitRect uses.
                if (! (hitRect.contains((int) event.getX() + view.getLeft(), (int) event.getY() + view.getTop()))) {
                    if (repeatTask.accelerate) {
                        repeatTask.accelerate = false;
                    }
                    int distance = distanceTo(hitRect, (int) event.getX() + view.getLeft(), (int) event.getY() + view.getTop());
                    if (distance == 0) {
                        // A distance of 1 replaces 0 to avoid dividing by zero.
                        distance = 1;
                    }
                    // A farther finger gives a smaller threshold and faster repeats. With
                    // maxDistancePx of 400, a distance of 100 gives 4, a distance of 40 gives 10
                    // capped to 5, and a distance of 500 gives 0.
                    int threshold = Math.min(maxDistancePx / distance, 5);
                    if (repeatTask.threshold != threshold) {
                        repeatTask.threshold = threshold;
                    }
                }
                break;
            default:
                touching = true;
                repeatTask.cancel();
                Logger.warn("Unexpected MotionEvent.getAction() = " + event.getAction() + " arrived.");
                break;
        }
        return false;
    }

    /**
     * Returns the Euclidean distance from the point to the rectangle, truncated to an int, and 0
     * when the point is inside.
     */
    public final int distanceTo(Rect hitRect, int x, int y) {
        int dx = axisDistance(hitRect.left, hitRect.right, x);
        int dy = axisDistance(hitRect.top, hitRect.bottom, y);
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * For a range 10 to 20: a value of 15 gives 0, a value of 5 gives 5, a value of 30 gives 10,
     * and an edge value of 10 gives 0. The min branch applies only when min is greater than max.
     */
    public final int axisDistance(int min, int max, int value) {
        int d1 = min - value;
        int d2 = value - max;
        return d1 < 0 && d2 < 0 ? 0 : // value lies within the range
                d1 > 0 && d2 > 0 ? Math.min(d1, d2) :
                        Math.max(d1, d2); // distance outside the range
    }
}
