package zenralio.activity.navmenu

/**
 * Gives the menu entries about the device authenticator (second factor) the authenticator's state.
 */
interface MenuItemTwoFactorHolder
