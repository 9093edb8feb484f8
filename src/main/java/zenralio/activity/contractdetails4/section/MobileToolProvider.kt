package zenralio.activity.contractdetails4.section

import control.Record

import zenralio.shared.util.MobileTool

/** What a mobile tool opened from a section's page shows: the section's contract and its title. */
abstract class MobileToolProvider(val id: String?, val defs: MutableList<*>?) : MobileTool.Provider {
    abstract val record: Record?
    abstract val title: String?
}
