package zenralio.shared.columnchooser

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * Icons that table columns show by the server's icon name: the app drawable of that name, or
 * none when the app has no such drawable.
 */
object ColumnIconLoader {
    @JvmStatic
    fun loadIcon(context: Context, iconName: String?): Drawable? {
        if (iconName.isNullOrEmpty()) return null
        val resId = context.resources.getIdentifier(iconName, "drawable", context.packageName)
        return if (resId == 0) null else AppCompatResources.getDrawable(context, resId)
    }

    @JvmStatic
    fun getIconDrawable(context: Context, serverIconId: String?): Drawable? = loadIcon(context, serverIconId)
}
