/*
 * Describes one factor sort row in the screener criteria list: its filter and factor ids, the
 * preferred value direction and its importance. Each enum pairs a numeric id with a localized
 * label, and fromId maps an id back to its entry or returns null when no entry matches. For
 * example, fromId(2) on the value range gives LOWER_VALUE.
 */
package zenralio.activity.screenersv2.criteria

import zenralio.app.R
import app.resources.AndroidResources

data class FactorSortPanelItem(
	@get:JvmName("id") val id: String,
	val filterId: String,
	val factorId: String,
	val valueRange: FactorDataValueRange,
	val importance: FactorDataImportance
) : IScreenerCriteriaItem {

    override fun getId(): String = id

	override fun getItemType(): IScreenerCriteriaItem.ItemType
		= IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL

	enum class FactorDataValueRange(
		val id: Int,
		val label: String
	) {
		/**
		 * Labels are read once, when the enum class is initialized, so they stay in the language
		 * that was active at that moment.
		 */
		NO_PREFERENCE(0, AndroidResources.getString(R.string.NO_PREFERENCE)),
		HIGHER_VALUES(1, AndroidResources.getString(R.string.HIGHER_VALUES)),
		LOWER_VALUE(2, AndroidResources.getString(R.string.LOWER_VALUES));

		companion object {

			fun fromId(
				id: Int
			): FactorDataValueRange? {
				return entries.firstOrNull { it.id == id }
			}
		}
	}

	enum class FactorDataImportance(
		val id: Int,
		val label: String
	) {
		SOMEWHAT_IMPORTANT(0, AndroidResources.getString(R.string.SOMEWHAT_IMPORTANT)),
		IMPORTANT(1, AndroidResources.getString(R.string.IMPORTANT)),
		VERY_IMPORTANT(2, AndroidResources.getString(R.string.VERY_IMPORTANT));

		companion object {

			fun fromId(
				id: Int
			): FactorDataImportance? {
				return entries.firstOrNull { it.id == id }
			}
		}
	}
}
