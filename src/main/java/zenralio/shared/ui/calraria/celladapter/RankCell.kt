package zenralio.shared.ui.calraria.celladapter

/**
 * Cell that displays a rank.
 *
 * @property cellId Unique identifier for this cell
 * @property rank Numeric rank to display
 */
data class RankCell(
    private val cellId: String,
    val rank: Int
) : ITableCell {

    /**
     * Equality covers both cellId and rank, so a changed rank gives an unequal cell.
     */
    override val itemType: ItemType get() = ItemType.RANK
    override val id: String get() = cellId

    override fun toString(): String = "RankCell(id=$cellId, rank=$rank)"
}
