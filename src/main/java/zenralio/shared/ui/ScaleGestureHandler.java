package zenralio.shared.ui;

import android.view.ScaleGestureDetector;

/**
 * Listener for updating a zoom factor and a corresponding focal point according to pinch zoom
 * gestures received from a {@link ScaleGestureDetector}. NOTE that the scale attribute is
 * updated incrementally by the {@linkplain ScaleGestureDetector#getScaleFactor() current scale
 * factor} and kept between {@link #minScale} and {@link #maxScale}.
 * <p>
 * The callbacks {@link #onScaleStarted()}, {@link #onScaled()} and {@link #onScaleFinished()}
 * are only invoked while {@link #isScalingEnabled()} returns {@code true}.
 */
public abstract class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
	/** The minimum value this factor can be set to. */ public final float minScale;
	/** The maximum value this factor can be set to. */ public final float maxScale;

	public float scale = 1f;
	/**
	 * -1 marks no focus, as set by reset.
	 */
	public float focusX = -1f;
	public float focusY = -1f;
	
	public ScaleGestureHandler(float minScale, float maxScale) {
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	/** The current zoom factor as last set by a {@link ScaleGestureDetector}. */
	public float getScale() {
		return scale;
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	/**
	 * Unlike onScale, this does not clamp scale to minScale and maxScale.
	 */
	public void setState(float scale, float focusX, float focusY) {
		this.scale = scale;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	/**
	 * Restores the default zoom factor and removes the focus.
	 * <ul>
	 * <li>{@link #scale} = {@code 1f}
	 * <li>{@link #focusX} = {@code -1f};
	 * <li>{@link #focusY} = {@code -1f}
	 * </ul>
	 */
	public void reset() {
		scale = 1f;
		focusX = -1;
		focusY = -1;
	}

	/** Returns {@code true} unless scaling is explicitly disabled. */
	public boolean isScalingEnabled() {
		return true;
	}

	/**
	 * Callback invoked when the zoom factor changes immediately after it has been
	 * {@linkplain ScaleGestureDetector#getScaleFactor() updated} by the scale gesture detector.
	 *
	 * @see #isScalingEnabled()
	 */
	public abstract void onScaled();

	/** Callback invoked when a pinch zoom gesture begins. */
	public abstract void onScaleStarted();

	/**
	 * Callback invoked when a pinch zoom gesture ends. If scaling is not enabled when the
	 * gesture ends, this method is not invoked.
	 *
	 * @see #isScalingEnabled()
	 */
	public abstract void onScaleFinished();

	/**
	 * Multiplies the zoom factor with the current scale factor and updates the focal point.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (isScalingEnabled()) {
			updateFocus(detector, true);
			onScaled();
		}
		// Returns true even when disabled, so the detector treats the event as handled and does
		// not accumulate the skipped factor.
		return true;
	}

	/**
	 * Notifies listeners that a scale gesture has started, allowing them to clear caches and prepare
	 * to receive scale data.
	 *
	 * @return {@code true} if subsequent callbacks can be safely invoked
	 * @see #isScalingEnabled
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (isScalingEnabled()) {
			// A gesture start records only the focus; the scale is left unchanged.
			updateFocus(detector, false);
			onScaleStarted();
			return true;
		}
		// Returning false makes the detector ignore the rest of this gesture, so onScale and
		// onScaleEnd are not called for it.
		return false;
	}

	/** Tells listeners that a scale gesture has ended. */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (isScalingEnabled()) {
			onScaleFinished();
		}
	}

	public final void updateFocus(ScaleGestureDetector detector, boolean updateScale) {
		if (updateScale) {
			// Example: scale 2 and factor 1.5 give 3, which becomes 2.5 when maxScale is 2.5.
			scale *= detector.getScaleFactor();

			// Don't let the scale become too big or small
			scale = Math.max(minScale, Math.min(scale, maxScale));
		}

		focusX = detector.getFocusX();
		focusY = detector.getFocusY();
	}
}
