package impact.settings

import android.content.Context
import zenralio.activity.navmenu.MenuItemBase
import zenralio.activity.navmenu.MenuItemTwoFactorHolder

class ImpactLorvaViaMenuItem(context: Context, menuItemTwoFactorHolder: MenuItemTwoFactorHolder) :
    MenuItemBase(context, menuItemTwoFactorHolder) {
    /**
     * This item is identified by the key "impact_lorvavia".
     */
    override val key = "impact_lorvavia"
}
