package zenralio.impact.setting

import android.os.Bundle
import androidx.preference.SwitchPreferenceCompat
import zenralio.app.R
import zenralio.shared.persistent.PersistentSettings

/**
 * The display page of the settings: privacy mode ("PRIVACY_MODE"). Switching it on asks first
 * (dialog 129, whose OK stores it); switching it off stores it at once.
 */
class ImpactDisplaySettingFragment : BaseImpactSettingFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.impact_setting_display)
        m_logic.updatePrivacySummary()
        findPreference<SwitchPreferenceCompat>("PRIVACY_MODE")!!.setOnPreferenceChangeListener { _, on ->
            if (on == true) {
                showDialog(129)
            } else {
                PersistentSettings.instance.setPrivacyModeEnabled(false)
                m_logic.updatePrivacySummary()
            }
            false
        }
    }
}
