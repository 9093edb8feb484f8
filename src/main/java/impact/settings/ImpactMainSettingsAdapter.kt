/*
 * Builds the ordered list of settings screens for the main settings page and supplies the logo and
 * footer rows. The list is computed once, when the adapter is constructed. Which entries appear
 * depends on restricted mode, login state, whether account settings are disabled, device support
 * and the features AppConfig allows. getItems hands that list to SettingsAdapterBase, and
 * onCreateViewHolder builds the two row types: a tinted logo row and a footer showing the by-label
 * and the app version.
 */
package impact.settings

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import app.bridge.SessionManager
import app.config.ConfigViewHolder
import app.resources.AndroidResources
import zenralio.activity.config.BaseSettingViewHolder
import zenralio.activity.config.SettingViewHolder
import zenralio.activity.config.SettingsAdapterBase
import zenralio.activity.config.SettingsAdapterBase.SettingItem
import zenralio.app.R
import zenralio.impact.setting.ImpactMainSettingsFragment
import zenralio.shared.activity.config.SettingScreen
import zenralio.shared.app.PartnerBranding
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo
import zenralio.shared.util.ViewUtils
import control.AppConfig
import control.FeatureFlags

class ImpactMainSettingsAdapter(provider: ImpactMainSettingsFragment) :
    SettingsAdapterBase(provider) {

    /**
     * The order of the add calls is the display order. Later changes to login state or flags show
     * up only in a new adapter. Example: restricted mode, logged out and no optional features
     * gives DISPLAY, SECURITY, LOCALIZATION, ADVANCED.
     */
    @JvmField
    val settingItems: MutableList<SettingItem> = mutableListOf<SettingItem>().apply {
        if(!FeatureFlags.isRestrictedMode()) {
            // The account entry needs three things: the user is logged in, account settings are
            // not disabled and the device supports accounts. In restricted mode it is skipped
            // along with USER.
            if (SessionManager.instance()
                    .isLoggedIn() && !PersistentSettings.instance.accountSettingsDisabled() && DeviceInfo.isAccountSupported()
            ) {
                add(SettingItem(SettingScreen.IMPACT_ACCOUNT))
            }
            add(SettingItem(SettingScreen.IMPACT_USER))
        }
        val allowedFeatures = AppConfig.instance().allowedFeatures()
        if (allowedFeatures.impactLens()) {
            // LENS and FINANCIAL_PREF are the only entries created with false as the second
            // argument.
            add(SettingItem(SettingScreen.IMPACT_LENS, false))
        }
        if (allowedFeatures.impactFinancialPreferences()) {
            add(SettingItem(SettingScreen.IMPACT_FINANCIAL_PREF, false))
        }
        add(SettingItem(SettingScreen.IMPACT_DISPLAY))
        // The news language entry depends only on login, so it can appear even in restricted mode.
        if(SessionManager.instance().isLoggedIn()) {
            add(SettingItem(SettingScreen.IMPACT_NEWS_LANGUAGE))
        }
        if(AppConfig.instance().allowedFeatures().impactNotifications()) {
            add(SettingItem(SettingScreen.IMPACT_NOTIFICATIONS))
        }
        add(SettingItem(SettingScreen.IMPACT_SECURITY))
        add(SettingItem(SettingScreen.IMPACT_LOCALIZATION))
        add(SettingItem(SettingScreen.IMPACT_ADVANCED))
    }
    override fun getItems(): List<SettingItem> = settingItems

    /**
     * Only view types 0 (logo) and 1 (footer) are built here. Any other type throws
     * IllegalArgumentException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        return when (viewType) {
            0 -> LogoViewHolder(parent, this)
            1 -> FooterViewHolder(parent)

            else -> throw IllegalArgumentException("$viewType does not exist.")
        }
    }

    class LogoViewHolder constructor(
        parent: ViewGroup,
        adapter: ImpactMainSettingsAdapter
    ) : BaseSettingViewHolder(parent, R.layout.impact_main_settings_item, adapter) {
        @JvmField
        val logoView: ImageView = itemView.findViewById(R.id.setting_logo)

        /**
         * Restricted mode takes the tint from the theme's primary_text attribute. Otherwise it
         * uses the fixed impact_accent_100 color resource.
         */
        override fun getTintList(): ColorStateList? =
            if (FeatureFlags.isRestrictedMode()) {
                BaseUIUtil.getColorStateListAttr(logoView.context, R.attr.primary_text)
            } else {
                AppCompatResources.getColorStateList(
                    logoView.context,
                    R.color.impact_accent_100
                )
            }

        init {
            ViewUtils.applyItemStyle(itemView)
        }
    }

    class FooterViewHolder constructor(parent: ViewGroup):
        ConfigViewHolder(parent, R.layout.impact_main_settings_footer) {
        init {
            // Partner-branded builds take the label from PartnerBranding and all others from
            // DeviceInfo.
            itemView.findViewById<TextView>(R.id.impact_by).text =
                if (FeatureFlags.isPartnerBranded()) PartnerBranding.instance.impactByLabel() else DeviceInfo.defaultImpactByLabel()
            // The version text fills the IMPACT_APP_VERSION format string with getDataPath() as
            // its argument.
            itemView.findViewById<TextView>(R.id.app_version).text =
                AndroidResources.getFormattedString(R.string.IMPACT_APP_VERSION, getDataPath())
        }
    }
}
