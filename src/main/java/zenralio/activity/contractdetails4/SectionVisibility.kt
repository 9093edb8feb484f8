package zenralio.activity.contractdetails4

import control.Record

import zenralio.shared.persistent.UserPersistentStorage

/**
 * The parts ("widgets") of a contract details web section that the user shows: those stored as
 * visible for the section's code (UserPersistentStorage.getWebSectionVisibility).
 */
object SectionVisibility {

    /** The visible parts of the section, comma separated in their stored order; empty when none is stored. */
    @JvmStatic
    fun joinVisibleSections(record: Record, sectionCode: String?): String {
        val storage = UserPersistentStorage.instance()
        val visibility = if (storage != null && sectionCode != null) storage.getWebSectionVisibility(sectionCode) else null
        if (visibility == null) {
            return ""
        }
        return visibility.entries
            .filter { (_, shown) -> shown == true || "true" == shown.toString() }
            .joinToString(",") { (part, _) -> part.toString() }
    }
}
