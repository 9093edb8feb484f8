/*
 * Menu choices of the save sheet with stable ids; fromId returns null for unknown ids.
 */
package zenralio.activity.screenersv2

enum class ScreenerSaveMenuItem(val id: Int) {
  ADD_TO_WATCHLIST(0),
  SAVE_SCREENER(1);

  companion object {
    fun fromId(id: Int) = ScreenerSaveMenuItem.entries.find { it.id == id }
  }
}
