package zenralio.activity.navmenu

import android.content.Context

/**
 * An entry of the app's menus, known to the menu by its key. Entries about the device
 * authenticator (second factor) get its state from the two-factor holder.
 */
abstract class MenuItemBase(val context: Context, val twoFactorHolder: MenuItemTwoFactorHolder) {

    /** The key the menu knows this entry by. */
    abstract val key: String
}
