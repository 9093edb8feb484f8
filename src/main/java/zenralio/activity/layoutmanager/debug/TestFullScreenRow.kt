package zenralio.activity.layoutmanager.debug

/**
 * A row of the test screen that spans the whole width and does not scroll horizontally.
 */
data class TestFullScreenRow(
    private val id: String,
    val content: String,
) : ILayoutManagerDebugItem {
    override fun getId(): String = id

    override fun getItemType(): ILayoutManagerDebugItem.ItemType = ILayoutManagerDebugItem.ItemType.FULL_SCREEN_ROW
}
