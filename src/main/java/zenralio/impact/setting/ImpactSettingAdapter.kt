package zenralio.impact.setting

import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder

/**
 * Preference adapter that allows dividers above and below every row except preference groups,
 * which keep the defaults from super.
 */
class ImpactSettingAdapter(screen: PreferenceScreen) : PreferenceGroupAdapter(screen) {
    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val preference = getItem(position)
        // Set after super binds, so these flags override its values for each non-group row.
        if (preference !is PreferenceGroup) {
            holder.isDividerAllowedAbove = true
            holder.isDividerAllowedBelow = true
        }
    }
}
