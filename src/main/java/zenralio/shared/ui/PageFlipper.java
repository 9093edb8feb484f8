package zenralio.shared.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import zenralio.shared.util.BaseUIUtil;

import ids.AnimIds;
import ids.DimenIds;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.resources.AndroidResources;

import utils.Logger;

/**
 * Pages through the children of a {@link ViewFlipper} on horizontal flings and on the left and
 * right arrow keys, mirrored for right-to-left layouts.
 */
public class PageFlipper implements View.OnTouchListener, View.OnKeyListener {
	public interface PageFlipListener {
		void onFlipForward();
		void onFlipBackward();
		void onAnimationEnd();
	}

	/* The {@code ViewFlipper} animations */
	public final Animation slideInNext;
	public final Animation slideOutNext;
	public final Animation slideInPrev;
	public final Animation slideOutPrev;

	/**
	 * The {@code GestureDetector} derived from a
	 * {@link android.view.GestureDetector.SimpleOnGestureListener SimpleOnGestureListener} used to
	 * listen for fling events on pages added to the {@code ViewFlipper}. When a fling is detected in
	 * one of the {@link #addPage(View) pages}, it may trigger a forward or back page animation.
	 */
	public final GestureDetector gestureDetector;

	/**
	 * Resolved once in pixels when the class loads; both thresholds are shared by all instances.
	 */
	public static final int swipeThreshold =
			AndroidResources.getDimensionPixels(DimenIds.swipe_min_distance);
	public static final int flingThreshold =
			AndroidResources.getDimensionPixels(DimenIds.swipe_min_velocity);

	/** The {@code ViewFlipper} holding and showing the pages. */
	public final ViewFlipper flipper;

	/** Notified before and after page changes and when an animation ends; may be null. */
	public final PageFlipListener listener;
	/**
	 * True from the start of a flip until both page animations end, plus a 20 ms delay; new flips
	 * are ignored meanwhile.
	 */
	public boolean inAnimation;

	public PageFlipper(Activity parent, int flipperId, PageFlipListener pageFlipListener) {
		// Get the flipper view with the ID {@code flipperId}.
		flipper = parent.findViewById(flipperId);
		slideInNext = AnimationUtils.loadAnimation(parent, AnimIds.slide_in_next);
		slideOutNext = AnimationUtils.loadAnimation(parent, AnimIds.slide_out_next);
		slideInPrev = AnimationUtils.loadAnimation(parent, AnimIds.slide_in_prev);
		slideOutPrev = AnimationUtils.loadAnimation(parent, AnimIds.slide_out_prev);
		gestureDetector = new GestureDetector(new FlingListener());
		listener = pageFlipListener;
	}

	/**
	 * Returns an {@linkplain ArrayList} containing a snapshot of all child view references currently
	 * in the {@link ViewFlipper flipper} as {@link View} objects.
	 */
	public ArrayList<View> getPages() {
		ArrayList<View> result = new ArrayList<>();
		for (int i = 0; i < flipper.getChildCount(); i++) {
			result.add(flipper.getChildAt(i));
		}
		return result;
	}

	public int getDisplayedIndex() {
		return flipper.getDisplayedChild();
	}

	public View getCurrentPage() {
		return flipper.getCurrentView();
	}

	public Rect getFlipperBounds() {
		return new Rect(0, 0, flipper.getWidth(), flipper.getHeight());
	}

	public View getPage(int pageIndex) {
		return flipper.getChildAt(pageIndex);
	}

	public int getPageCount() {
		return flipper.getChildCount();
	}

	public void gotoPageAnimated(int pageIndex) {
		// Ignored while another animation is running.
		if (isInAnimation()) {
			return;
		}
		gotoPage(pageIndex, /*suppressNotification = */false);
	}

	/**
	 * Brings the specified child to the foreground of this {@link ViewFlipper} and displays it.
	 *
	 * @param suppressNotification Whether to disable listener notifications and animations.
	 */
	public void gotoPage(int pageIndex, boolean suppressNotification) {
		// Only an actual, notified page change enters the animating state; when set, setAnimations
		// has installed the listeners that clear it.
		boolean moving = !suppressNotification && (flipper.getDisplayedChild() != pageIndex);
		inAnimation = moving;
		// No direction, and so no animation, when the page does not change.
		Boolean forward = pageIndex == getDisplayedIndex()
				? null
				: (!BaseUIUtil.isRtl() && pageIndex > getDisplayedIndex())
						|| (BaseUIUtil.isRtl() && pageIndex < getDisplayedIndex());
		setAnimations(forward, suppressNotification);
		if (!suppressNotification) {
			// TRUE calls onFlipForward before the switch and FALSE calls onFlipBackward after it,
			// whatever the direction.
			notifyListener(Boolean.TRUE);
		}
		Logger.log("gotoPage(suppressNotification=" + suppressNotification + ") pageIndex=" + pageIndex +
				"; displayedChild=" + flipper.getDisplayedChild() + "  inAnimation => " + inAnimation);
		flipper.setDisplayedChild(pageIndex);
		if (!suppressNotification) {
			notifyListener(Boolean.FALSE);
		}
	}

	public boolean hasNext() {
		// Compares with the last index, so paging stops at the end instead of wrapping.
		return flipper.getDisplayedChild() != (flipper.getChildCount() - 1);
	}

	public boolean hasPrevious() {
		return flipper.getDisplayedChild() != 0;
	}

	public boolean handleTouch(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public boolean isInAnimation() {
		return inAnimation;
	}

	public void addPage(View newPage) {
		flipper.addView(newPage);
		newPage.setOnTouchListener(this);
	}

	public void removeAllPages() {
		flipper.removeAllViews();
	}

	/**
	 * If animation is {@linkplain #inAnimation not currently running}, moves to the next page.
	 *
	 * @see #gotoPageAnimated(int) Go to page with animations
	 * @see #hasNext() Has next page?
	 */
	public void showNext() {
		if (!isInAnimation() && hasNext()) {
			boolean nextForward = !BaseUIUtil.isRtl();
			setAnimations(nextForward, /*suppressNotification = */false);
			notifyListener(Boolean.TRUE);
			Logger.log("showNext() inAnimation => true");
			// Set only after setAnimations, whose listeners clear it once both animations end.
			inAnimation = true;
			flipper.showNext();
			notifyListener(Boolean.FALSE);
		}
	}

	/**
	 * If animation is {@linkplain #inAnimation not currently running}, moves to the previous page.
	 *
	 * @see #gotoPageAnimated(int) Go to page with animations
	 * @see #hasPrevious() Has previous page?
	 */
	public void showPrevious() {
		if (!isInAnimation() && hasPrevious()) {
			boolean nextForward = BaseUIUtil.isRtl();
			setAnimations(nextForward, /*suppressNotification = */false);
			notifyListener(Boolean.TRUE);
			Logger.log("showPrevious() inAnimation => true");
			inAnimation = true;
			flipper.showPrevious();
			notifyListener(Boolean.FALSE);
		}
	}

	/**
	 * Listens for keys from an external keyboard and navigates the flipper left or right
	 * appropriately.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent e) {
		// Only key release acts; key down of these keys returns false.
		if (e.getAction() == KeyEvent.ACTION_UP) {
			// 22 is KeyEvent.KEYCODE_DPAD_RIGHT; in right-to-left layouts it moves back.
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (BaseUIUtil.isRtl()) {
					showPrevious();
				} else {
					showNext();
				}
				return true;
			}
			// 21 is KeyEvent.KEYCODE_DPAD_LEFT, mirrored the same way.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (BaseUIUtil.isRtl()) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes touch events to the {@linkplain #gestureDetector gesture detector}. Any fling events
	 * will be handled only on touch released.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		return handleTouch(motionEvent);
	}

	/** Decrements the animation running count, reinitializing animation variables if zero. */
	public void onAnimationHalfDone(AtomicInteger animationCount) {
		// The counter starts at 2, one for each of the in and out animations; only the second end
		// clears the state.
		if (animationCount.decrementAndGet() == 0) {
			// Clears the flag and reports onAnimationEnd 20 ms after both animations end.
			flipper.postDelayed(() -> {
				inAnimation = false;
				notifyListener(null);
			},20L);
		}
	}

	public final void notifyListener(Boolean nextForward) {
		if (listener == null) {
			return;
		}
		if (nextForward == null) {
			listener.onAnimationEnd();
		} else if (nextForward) {
			listener.onFlipForward();
		} else {
			listener.onFlipBackward();
		}
	}

	/** Listens for fling events and handles them, raising any flips of appropriate magnitude. */
	public class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Detects flings to the right or left
			try {
				// Start minus end, so a positive deltaX means the finger moved left.
				float deltaX = e1.getRawX() - e2.getRawX();
				float deltaY = e1.getRawY() - e2.getRawY();
				return handleFling(deltaX, deltaY, velocityX);
			} catch (Exception e) {
				// Any exception is logged and the fling is reported as unhandled.
				Logger.err(e);
				return false;
			}
		}
	}

	public final boolean handleFling(float deltaX, float deltaY, float velocityX) {
		// The fling must be fast enough and mostly horizontal: deltaX 300 passes with deltaY 100
		// (300 > 200) but fails with deltaY 160.
		if (Math.abs(velocityX) > flingThreshold && Math.abs(deltaX) > Math.abs(deltaY) * 2) {
			// Swipe to the left
			if (deltaX > swipeThreshold) {
				if (BaseUIUtil.isRtl()) {
					showPrevious();
				} else {
					showNext();
				}
				return true;
			}
			// Swipe to the right
			if (-deltaX > swipeThreshold) {
				if (BaseUIUtil.isRtl()) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		}
		return false;
	}

	// Sets the in/out animations for the flip direction; none if suppressed or without direction.
	// Once both animations have ended, the flipper leaves the animating state.
	public final void setAnimations(Boolean forward, boolean isAutoFlip) {
		// isAutoFlip receives suppressNotification; a suppressed or directionless change clears
		// both animations.
		boolean isAnimationNull = isAutoFlip || (forward == null);
		Animation inAnimation = (isAnimationNull) ? null : (forward ? slideInNext : slideInPrev);
		flipper.setInAnimation(inAnimation);
		Animation outAnimation  = (isAnimationNull) ? null : (forward ? slideOutNext : slideOutPrev);
		flipper.setOutAnimation(outAnimation);

		if (!isAnimationNull) {
			// Each listener removes itself on end, so a reused Animation does not count down a
			// later flip's counter.
			AtomicInteger pageCounter = new AtomicInteger(2);
			inAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					inAnimation.setAnimationListener(null);
					onAnimationHalfDone(pageCounter);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			outAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					outAnimation.setAnimationListener(null);
					onAnimationHalfDone(pageCounter);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
		}
	}
}
