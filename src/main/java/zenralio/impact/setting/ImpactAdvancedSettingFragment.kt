/*
 * Advanced impact settings screen. onViewCreated fills the server version, last farm, company name
 * and app version views and sets up the diagnostics upload row. onCreatePreferences loads the
 * advanced preference XML after the base setup and closes all logs whenever the extended-log
 * switch changes.
 */
package zenralio.impact.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import zenralio.app.R
import zenralio.shared.log.Uploader
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo
import zenralio.shared.util.ViewUtils
import app.resources.AndroidResources
import utils.LogManager
import version.ServerVersionBinder

class ImpactAdvancedSettingFragment : BaseImpactSettingFragment() {

    override fun layoutResId(): Int = R.layout.impact_advanced_setting_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ServerVersionBinder.bind(view.findViewById<TextView>(R.id.server_version))

        // Persisted values are read once, when the view is created, so they are not refreshed
        // while it stays shown.
        view.findViewById<TextView>(R.id.last_farm).text =
                PersistentSettings.instance.lastFarm

        view.findViewById<TextView>(R.id.impact_by).text =
            DeviceInfo.getCompanyName()

        view.findViewById<TextView>(R.id.app_version).text =
            AndroidResources.getFormattedString(R.string.IMPACT_APP_VERSION,
                "${PersistentSettings.instance.versionName}${BaseUIUtil.getEmptyString()}")

        val uploadDiagnostics = view.findViewById<View>(R.id.upload_diagnostics)
        ViewUtils.setupAccessibility(uploadDiagnostics)
        val caption = AndroidResources.getString(R.string.REPORT_PROBLEM)
        val details = AndroidResources.getString(R.string.IMPACT_UPLOAD_DIAGNOSTICS_DESCRIPTION)
        // Joining caption and details with a newline gives screen readers one description for the
        // whole row.
        uploadDiagnostics.contentDescription = "$caption\n$details"
        uploadDiagnostics.findViewById<ImageView>(R.id.iconImageView)
            .setImageResource(R.drawable.ic_impact_bug)
        uploadDiagnostics.findViewById<TextView>(R.id.captionTextView).text = caption
        uploadDiagnostics.findViewById<TextView>(R.id.detailsTextView).text = details
        // requireActivity throws if the fragment is not attached to an activity at this point.
        Uploader.attach(uploadDiagnostics, requireActivity(), false)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // super must run first so m_logic exists before the preferences are loaded.
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.impact_setting_advanced)

        val extendedLog = findPreference<SwitchPreferenceCompat>("EXTENDED_LOG")
        // Runs on each toggle before the new value is stored; returning true accepts the change.
        val listener = Preference.OnPreferenceChangeListener { _, _ ->
            LogManager.getInstance().closeAll()
            true
        }
        extendedLog?.onPreferenceChangeListener = listener
    }

    companion object {
        /**
         * JVM-static so Java callers can use it; it simply delegates to create.
         */
        @JvmStatic
        fun newInstance() = create()

        /**
         * @return the new instance.
         */
        fun create(): ImpactAdvancedSettingFragment = ImpactAdvancedSettingFragment()
    }
}
