/*
 * A table cell holding an id, its display text and a market value that randomizeCells replaces
 * through copy.
 */
package zenralio.activity.layoutmanager.debug

data class TestCell(
    private val id: String,
    val value: String,
    val mktDataValue: String,
) : ILayoutManagerDebugCell {
    override fun getId(): String =
        id

    override fun getItemType(): ILayoutManagerDebugCell.ItemType =
        ILayoutManagerDebugCell.ItemType.TEST_CELL
}
