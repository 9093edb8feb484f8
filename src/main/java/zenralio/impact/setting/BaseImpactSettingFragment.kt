/*
 * Base for the impact settings screens: it binds preferences through ImpactSettingAdapter, creates
 * a PrivacyModeSettingController in onCreatePreferences and lets that controller build dialog id
 * 129.
 */
package zenralio.impact.setting

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import zenralio.activity.config.BaseCommonSettingFragment
import impact.settings.PrivacyModeSettingController

abstract class BaseImpactSettingFragment : BaseCommonSettingFragment() {

    /**
     * Assigned only in onCreatePreferences; subclasses must call super there before reading it, or
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var m_logic: PrivacyModeSettingController

    override fun onCreateAdapter(screen: PreferenceScreen): RecyclerView.Adapter<*> =
        ImpactSettingAdapter(screen)


    override fun onCreateDialog(
        dialogId: Int,
        savedInstanceState: Bundle?,
        activity: Activity
    ): Dialog? = when (dialogId) {
        129 -> m_logic.createDialog(activity)
        else -> null
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        m_logic = PrivacyModeSettingController(this)
    }
}
