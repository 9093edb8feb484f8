/*
 * An image button that draws the notification bell in one of three looks. A layered bulletin icon
 * is used when connected and bulletins are shown; a layered icon with a colored dot is used when
 * the unread count is not "0"; otherwise the plain tinted bell is shown. Construction reads a
 * drop-touch flag from XML and installs a click handler that asks the event bus to handle the
 * press. setTint and higlightDot only store state, so updateNotificationButton must be called
 * afterwards to rebuild and apply the drawable.
 */
package zenralio.shared.fyi

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import zenralio.shared.util.BaseUIUtil
import control.AppType
import app.resources.ids.AttrIds
import app.resources.ids.AttrIds2
import app.resources.ids.ColorRes
import app.resources.ids.DrawableIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import app.resources.AndroidResources
import app.android.ServiceLocator
import appstate.AppStateHolder
import utils.Logger

class TwsNotificationButton : AppCompatImageView {
   private var m_highlightDot = false
   /**
    * When true, onTouchEvent returns false without calling the base handling, so touches never
    * produce clicks; it is set only from the XML attribute.
    */
   private var m_shouldDropTouchEvents: Boolean = false
   /**
    * Tint for the bell layer and, while the dot is highlighted, for the dot border.
    */
   private var m_tint = BaseUIUtil.getCachedColor(context, AttrIds.notificationButtonTint)
   private val m_red = AndroidResources.getColor(ColorRes.red)
   private val m_dotBorder = BaseUIUtil.getCachedColor(context, AttrIds.notificationDotBorder)

   constructor(context: Context) : super(context) {
      initialize(context, null)
   }

   constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
      initialize(context, attrs)
   }

   constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
      initialize(context, attrs)
   }

   /**
    * Each output channel is red(m_red) times the source red plus red(border) times the source
    * green, so the source's red channel paints the fill and its green channel paints the border;
    * blue is ignored. For example, a pixel with red 255 and green 0 comes out as m_red's color,
    * and the source alpha is added on top.
    */
   private fun dotColorFilter(): ColorMatrixColorFilter {
      // A highlighted dot borrows the icon tint for its border instead of the dot border color.
      val dotBorder = if (m_highlightDot) m_tint else m_dotBorder
      val cm = floatArrayOf(toColorFloat(Color.red(m_red)), toColorFloat(Color.red(dotBorder)), 0f, 0f, 0f,
         toColorFloat(Color.green(m_red)), toColorFloat(Color.green(dotBorder)), 0f, 0f, 0f,
         toColorFloat(Color.blue(m_red)), toColorFloat(Color.blue(dotBorder)), 0f, 0f, 0f,
         toColorFloat(Color.alpha(m_red)), toColorFloat(Color.alpha(dotBorder)), 0f, 1f, 0f)
      return ColorMatrixColorFilter(cm)
   }

   /**
    * Returns null when a drawable cannot be loaded or a layered resource is not a LayerDrawable;
    * the caller then keeps the current image.
    */
   private fun getCurrentNotificationButtonDrawable(): Drawable? {
      val app = AppType.currentApp()
      val showBulletin = app.bulletinsAllowed() && !ServiceLocator.getTradingNavigator().session().settings().bulletins().isHidden()
         val isDisconnected = !AppStateHolder.instance().isConnected()
      // Bulletins take precedence over the unread dot, but only while connected; when
      // disconnected, the unread or plain icon is used instead.
      if (!isDisconnected && showBulletin) {
         val notificationButtonDrawable = AppCompatResources.getDrawable(context, DrawableIds.notificationButtonBulletin)
         val layerDrawable = notificationButtonDrawable as? LayerDrawable ?: return null
         val blendMode = BlendModeCompat.SRC_ATOP
         // SRC_ATOP recolors each layer within its own shape, so the bell takes the tint and the
         // two bulletin layers take their fixed colors.
         layerDrawable.findDrawableByLayerId(ViewIds.notificationIcon).setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(m_tint, blendMode))
         layerDrawable.findDrawableByLayerId(ViewIds.bulletinPrimary).setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(AndroidResources.getColor(ColorRes.bulletinPrimary), blendMode))
         layerDrawable.findDrawableByLayerId(ViewIds.bulletinSecondary).setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(AndroidResources.getColor(ColorRes.bulletinSecondary), blendMode))
         return layerDrawable
      } else if (FyiUnreadCounterMgr.countWithZero != "0") {
         val notificationDrawable = AppCompatResources.getDrawable(context, DrawableIds.notificationButtonUnread)
         val layerDrawable2 = notificationDrawable as? LayerDrawable ?: return null
         val blendMode2 = BlendModeCompat.SRC_ATOP
         layerDrawable2.findDrawableByLayerId(ViewIds.notificationIcon).setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(m_tint, blendMode2))
         // The dot uses the channel-mapping matrix rather than a blend filter, so its fill and
         // border get separate colors.
         layerDrawable2.findDrawableByLayerId(ViewIds.notificationDot).colorFilter = dotColorFilter()
         return layerDrawable2
      } else {
         val d = AppCompatResources.getDrawable(context, DrawableIds.notificationButton) ?: return null
         d.setTint(m_tint)
         return d
      }
   }

   private fun initialize(context: Context, attrs: AttributeSet?) {
      // The typed array is recycled in finally, so it is released even if reading the attribute
      // throws.
      val a = context.obtainStyledAttributes(attrs, AttrIds2.notificationButton)
      try {
         m_shouldDropTouchEvents = a.getBoolean(AttrIds2.notificationButtonDropTouchEvents, false)
      } finally {
         a.recycle()
      }
      setOnClickListener {
         Logger.log("NotificationButton click")
         val provider = ServiceLocator.getEventBus()
         // A false result means no handler took the click; the button then shows notifications
         // itself on the current activity, or does nothing if there is none.
         if (!provider.handleNotificationButtonClick()) {
            Logger.warning("NotificationButton was clicked, but INotificationProvider didn't process it. It is unexpected.")
            ServiceLocator.getCurrentActivity()?.let { ServiceLocator.getEventBus().showNotifications(it, true) }
         }
      }
      val padding = BaseUIUtil.dpToPx(8)
      setPadding(padding, padding, padding, padding)
      BaseUIUtil.setDescriptionOrNull(this, StringIds.fyiFullDescription, "FYI_FULL")
      // The background drawable is resolved from the theme's notificationButtonBackground
      // attribute, so it follows the active theme.
      background = AppCompatResources.getDrawable(context, BaseUIUtil.getThemeResourceId(context, AttrIds.notificationButtonBackground))
   }

   /**
    * Scales a 0..255 channel to 0..1 for the color matrix; for example, 128 becomes about 0.502.
    */
   private fun toColorFloat(v: Int) = v.toFloat() / 255
   /**
    * Only records the flag; the dot color changes on the next updateNotificationButton.
    */
   fun higlightDot(h: Boolean) {
      m_highlightDot = h
   }

   override fun onTouchEvent(ev: MotionEvent?): Boolean {
      return if (m_shouldDropTouchEvents) {
         false
      } else super.onTouchEvent(ev)
   }

   fun setTint(tint: Int) {
      m_tint = tint
   }

   fun updateNotificationButton() {
      val drawable = getCurrentNotificationButtonDrawable()

      if (drawable != null) {
         setImageDrawable(drawable)
      }
   }
}
