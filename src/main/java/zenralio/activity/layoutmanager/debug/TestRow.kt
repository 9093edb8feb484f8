package zenralio.activity.layoutmanager.debug

/**
 * A table row of the test screen: one cell per column.
 */
data class TestRow(
    private val id: String,
    val cells: List<ILayoutManagerDebugCell>,
) : ILayoutManagerDebugItem {
    override fun getId(): String = id

    override fun getItemType(): ILayoutManagerDebugItem.ItemType = ILayoutManagerDebugItem.ItemType.TEST_ROW
}
