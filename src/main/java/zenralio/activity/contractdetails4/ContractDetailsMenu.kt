package zenralio.activity.contractdetails4

import android.app.Activity
import android.content.Intent

import zenralio.activity.contractdetails2.CdSectionEditorActivity
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor

/** The contract details screen's menu actions that its sections start. */
object ContractDetailsMenu {

    @JvmStatic
    val instance: ContractDetailsMenu
        get() = this

    /**
     * Opens the section editor (the page of a section, titled titleId, asked to be customised). On
     * the details screen its tabs are made again once the choice is saved; the section's page
     * reloads then.
     */
    fun openSectionEditor(activity: Activity, titleId: Int, section: ContractDetails4SectionDescriptor) {
        if (activity is ContractDetailsActivity4) {
            activity.openSectionEditor()
        } else {
            activity.startActivityForResult(Intent(activity, CdSectionEditorActivity::class.java), ContractDetailsActivity4.REQUEST_EDIT_SECTIONS)
        }
    }
}
