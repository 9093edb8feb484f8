/*
 * Runs a step-by-step tooltip tour over an activity in a full-screen translucent panel window that
 * is added through WindowManager. show() adds rootLayout to the window manager and calls
 * showIntro(). showIntro() clears the previous step and finds the target view for
 * intros[currentIntro]. It draws a bitmap snapshot of that view at the view's window position and
 * hands a full-size content frame, the tooltip and that snapshot to Tooltip.show. nextIntro()
 * moves to the next step, dismiss() removes the window and notifies the listener, and
 * saveState/restoreState carry the step index across activity recreation.
 */
package zenralio.shared.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import app.resources.ids.ColorIds
import app.resources.ids.ColorRes
import app.resources.ids.DrawableIds

import app.resources.AndroidResources

import zenralio.shared.ui.tooltip.Tooltip
import zenralio.shared.ui.tooltip.TooltipPopup
import zenralio.shared.util.BaseUIUtil

import utils.Logger

abstract class BaseTooltipWindow(val activity: Activity, contentView: View) {
    /**
     * When true, a tap anywhere on the window (on ACTION_UP) and the back key both dismiss it.
     * show() reads this value, so an override is honoured by each show() call.
     */
    open val isTouchDismissable = false
    private var dismissListener: DismissListener? = null
    var isShowing: Boolean = false
        private set

    /**
     * showIntro() reads intros[currentIntro], so currentIntro must be a valid index whenever
     * show(), nextIntro() or restoreState() leads to showIntro().
     */
    abstract val intros: List<TooltipData>
    /**
     * Written into the saved state and compared by isShownForId, so each window type needs its own
     * value. It should not be -1, because that is the default for a missing id.
     */
    abstract val id: Int

    private val layoutParams: LayoutParams = LayoutParams()
    /**
     * Side length in pixels of the square that circular steps crop the snapshot to and centre on
     * the target.
     */
    private val highlightSize: Int = AndroidResources.getDimensionPixels(ColorIds.tooltipHighlightSize)
    private var currentIntro = 0

    private val rootLayout: ViewGroup
    private var tooltip: TooltipPopup? = null

    init {
        // The panel window is tied to the activity's window. MATCH_PARENT and TRANSLUCENT let
        // rootLayout's background colour cover the whole activity.
        layoutParams.type = LayoutParams.TYPE_APPLICATION_PANEL
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.MATCH_PARENT
        layoutParams.format = PixelFormat.TRANSLUCENT

        // rootLayout is the only view added to the window. Each step's pointer image and content
        // frame are added to it and removed again by clearTooltip().
        rootLayout = object : FrameLayout(activity) {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                // Only capture the back key if tapping outside tooltip is going to dismiss this
                if (isTouchDismissable && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                    return true
                }
                return super.dispatchKeyEvent(event)
            }
        }

        rootLayout.setBackgroundColor(
            ContextCompat.getColor(activity, ColorRes.tooltipWindowBackground)
        )

        // If the content view is detached while the tour is showing, the panel window is
        // dismissed. The listener removes itself on its first detach, whether or not the tour was
        // showing, so later detaches are ignored.
        contentView.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Do nothing
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (isShowing) {
                    dismiss()
                }
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }

    open fun createTooltip(toolTipData: TooltipData): Tooltip {
        return TooltipPopup(activity, toolTipData)
    }

    /**
     * This relies on show() having added rootLayout, because WindowManager.removeView throws for a
     * view it does not hold. The order is: clear the step, remove the window, then notify the
     * listener.
     */
    fun dismiss() {
        isShowing = false
        clearTooltip()

        val windowManager = rootLayout.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        windowManager.removeView(rootLayout)

        dismissListener?.onDismiss()
    }

    /**
     * Returns false for a missing target or for one with no width or height yet, logging why.
     * showIntro() then dismisses the whole window.
     */
    fun validateTarget(targetName: String?, targetView: View?): Boolean {
        if (targetView == null) {
            Logger.log("BaseTooltipWindow tooltip ($targetName) cannot be displayed as targetView is not found")
            return false
        }

        // A target that has not been laid out yet is not displayed.
        if (targetView.width <= 0 || targetView.height <= 0) {
            Logger.log(
                "BaseTooltipWindow tooltip ($targetName) cannot be displayed "
                        + "because targetView has zero dimension (width = ${targetView.width}, height = ${targetView.height})."
            )
            return false
        }

        return true
    }

    /**
     * Advances the step without checking bounds and rebuilds the views; subclasses hand this to
     * each step as its onNext callback.
     */
    fun nextIntro() {
        currentIntro++
        showIntro()
    }

    fun setDismissListener(listener: DismissListener?) {
        this.dismissListener = listener
    }

    interface DismissListener {
        fun onDismiss()
    }

    interface ImpactTooltipListener {
        fun showImpactTooltip()
    }

    /**
     * Restores the step index, defaulting to 0, then waits for the next global layout so that the
     * target views have a size before show() snapshots them. The isShowing check stops the window
     * from being added twice, and the listener removes itself after its first call.
     */
    fun restoreState(savedInstanceState: Bundle, view: View) {
        savedInstanceState.apply {
            currentIntro = getInt(SAVED_INSTANCE_CURRENT_INTRO, 0)
            // Show again once the view has been laid out.
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!isShowing) show()
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Nothing is written while hidden, so isShownForId returns false for a bundle saved at that
     * time.
     */
    fun saveState(outState: Bundle) {
        if (isShowing) {
            outState.putInt(SAVED_INSTANCE_CURRENT_INTRO, currentIntro)
            outState.putBoolean(SAVE_INSTANCE_SHOW_QUICK_TOUR_ITEMS, isShowing)
            outState.putInt(SAVE_INSTANCE_ID, id)
        }
    }

    /**
     * The delayed transition is started before the views are removed, so the removal animates.
     * Both the pointer image and the content frame are removed.
     */
    fun clearTooltip() {
        TransitionManager.beginDelayedTransition(rootLayout)
        tooltip?.dismiss()
        rootLayout.removeAllViews()
    }

    fun show() {
        isShowing = true

        // Read here, not in init: a subclass's stored override is still unset while init runs.
        // The window is focusable only when touch-dismissable, so the back key can reach
        // rootLayout. Otherwise it never takes focus and key events stay with the activity.
        layoutParams.flags = if (isTouchDismissable) {
            LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR
        } else {
            LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR or LayoutParams.FLAG_NOT_FOCUSABLE
        }
        // The touch listener is only installed in the dismissable case. Taps then never reach the
        // activity below while the window is up.
        if (isTouchDismissable) {
            rootLayout.isClickable = true
            rootLayout.setOnTouchListener { _, event -> onTouch(this, event) }
        }

        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(rootLayout, layoutParams)

        showIntro()
    }

    fun showIntro() {
        // Clearing first ensures that rootLayout holds only the current step's two views.
        clearTooltip()

        val currentStep = intros[currentIntro]
        val view = activity.findViewById<View>(currentStep.targetId)

        if (!validateTarget(currentStep.debugName, view)) {
            dismiss()
            return
        }

        // Capture the target element's bitmap
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val xy = IntArray(2)
        view.getLocationInWindow(xy)

        // Now layer that bitmap in a circular outline to highlight it on the screen.
        val layerDrawable: LayerDrawable
        if (currentStep.circular) {
            // Crop the bitmap to fit exactly in the circle
            val overlay = AppCompatResources.getDrawable(
                activity,
                DrawableIds.tooltipHighlightCircle
            )

            // Example: with highlightSize 100 and a target of 160x60, deltaY is 0 and y moves up
            // by 20, while deltaX is 30 and x moves right by 30. The crop starts at (30, 0) and is
            // 100x60. The position shift is not clamped, so it goes negative for small targets and
            // keeps the highlight square centred on the target.
            val deltaY: Int
            val height = bitmap.height
            if (height > highlightSize) {
                deltaY = (height - highlightSize) / 2
            } else {
                deltaY = 0
            }
            xy[1] += (height - highlightSize) / 2

            val deltaX: Int
            val width = bitmap.width
            if (width > highlightSize) {
                deltaX = (width - highlightSize) / 2
            } else {
                deltaX = 0
            }
            xy[0] += (width - highlightSize) / 2

            val croppedBitmap = Bitmap.createBitmap(bitmap, deltaX, deltaY, width - 2 * deltaX, height - 2 * deltaY)

            // Layer 0 is the circle overlay and layer 1 is the cropped snapshot.
            layerDrawable = LayerDrawable(arrayOf<Drawable?>(overlay, BitmapDrawable(activity.resources, croppedBitmap)))

            // Center the bitmap
            layerDrawable.setLayerGravity(1, Gravity.CENTER)
        } else {
            // Non-circular steps show the uncropped snapshot at the target's own position.
            layerDrawable = LayerDrawable(arrayOf<Drawable>(BitmapDrawable(activity.resources, bitmap)))
        }

        // Update the x, y position based on the window insets.
        val inset = view.rootWindowInsets
        // rootWindowInsets is null when the view is not attached, and the position is then left
        // unadjusted.
        if (inset != null) {
            xy[0] -= inset.systemWindowInsetLeft
            xy[1] -= inset.systemWindowInsetTop
        }

        // Position the bitmap drawable gravity top left of root view layout.
        val pointer = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        pointer.leftMargin = xy[0]
        pointer.topMargin = xy[1]
        // With LEFT gravity and the default top, the margins act directly as the x and y offsets
        // inside rootLayout.
        pointer.gravity = Gravity.LEFT

        val pointerView = ImageView(activity)
        pointerView.setImageDrawable(layerDrawable)

        // Set up the bitmap pointer drawable with smooth transitions while it moves around the screen
        TransitionManager.beginDelayedTransition(rootLayout)
        rootLayout.addView(pointerView, pointer)

        // Add a new layout over the view we captured.  This will hold our tooltip we show over the target element
        val content = FrameLayout(activity)
        val contentParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The 8dp start and end margins keep the tooltip away from the screen edges.
        val horizontalMargin = BaseUIUtil.dpToPx(8)

        contentParams.marginStart = horizontalMargin
        contentParams.marginEnd = horizontalMargin
        content.layoutParams = contentParams

        rootLayout.addView(content)

        // createTooltip() is the hook that subclasses override to supply a different Tooltip for a
        // step.
        Tooltip.show(content, createTooltip(currentStep), pointerView)
    }

    companion object {
        private const val SAVE_INSTANCE_SHOW_QUICK_TOUR_ITEMS = "SAVE_INSTANCE_SHOW_QUICK_TOUR_ITEMS"
        private const val SAVED_INSTANCE_CURRENT_INTRO = "SAVED_INSTANCE_CURRENT_INTRO"
        private const val SAVE_INSTANCE_ID = "SAVE_INSTANCE_ID"

        /**
         * Both the saved showing flag and a matching id are required. Example: a bundle saved
         * while a window with id 0 was showing gives true for id 0 and false for id 1.
         */
        fun isShownForId(savedInstanceState: Bundle, id: Int): Boolean {
            return savedInstanceState.getBoolean(SAVE_INSTANCE_SHOW_QUICK_TOUR_ITEMS, false)
                    && savedInstanceState.getInt(SAVE_INSTANCE_ID, -1) == id
        }

        /**
         * Only ACTION_UP dismisses and consumes the event; other actions return false.
         */
        private fun onTouch(
            window: BaseTooltipWindow,
            event: MotionEvent
        ): Boolean {
            if (event.action == MotionEvent.ACTION_UP) {
                window.dismiss()
                return true
            }
            return false
        }
    }
}
