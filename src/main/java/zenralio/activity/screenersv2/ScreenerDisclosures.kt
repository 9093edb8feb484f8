/*
 * Opens the multi-sort legal disclosure by appending a fixed path segment to the disclosures base
 * URL, titled with the localized disclosure string.
 */
package zenralio.activity.screenersv2

import zenralio.app.R
import zenralio.shared.app.AppContext
import zenralio.shared.util.MobileTool
import app.resources.AndroidResources

abstract class ScreenerDisclosures {

	companion object ScreenerDisclosuresCompanion {

		fun openLegalDisclosure() {
			AppContext.instance().openUrl(
				"${MobileTool.DISCLOSURES.url()}/1321",
				true,
				AndroidResources.getString(R.string.MULTI_SORT_LEGAL_DISCLOSURE),
				null
			)
		}
	}
}
