package zenralio.activity.layoutmanager.debug

/**
 * A header cell of the test screen.
 */
data class TestHeaderCell(
    private val id: String,
    val title: String,
) : ILayoutManagerDebugHeaderCell {
    override fun getId(): String = id

    override fun getItemType(): ILayoutManagerDebugHeaderCell.ItemType = ILayoutManagerDebugHeaderCell.ItemType.HEADER_CELL
}
