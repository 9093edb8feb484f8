/*
 * Rebuilds the PRIVACY_MODE preference summary from the description string, turning its
 * placeholder into an inline, tinted 13dp privacy icon. It runs after the base summary update has
 * finished.
 */
package impact.settings

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.TwoStatePreference
import app.resources.AndroidResources
import zenralio.app.R
import zenralio.shared.activity.config.BasePreferenceController
import zenralio.shared.activity.config.PreferenceProvider
import zenralio.shared.util.BaseUIUtil

class PrivacyModeSettingController(provider: PreferenceProvider) :
    BasePreferenceController(provider) {

    override fun updatePrivacySummary() {
        super.updatePrivacySummary()

        val privacyMode = fragment.findPreference<TwoStatePreference>("PRIVACY_MODE")

        // With no PRIVACY_MODE preference on the screen, the summary the base class set is left as
        // it is.
        if (null == privacyMode) {
            return
        }

        // Both !! assertions throw if the fragment has no activity or the drawable cannot be
        // loaded.
        val icon: Drawable =
            AppCompatResources.getDrawable(fragment.activity!!, R.drawable.ic_impact_privacy_on)!!
        DrawableCompat.setTint(icon, BaseUIUtil.getCachedColor(fragment.activity, R.attr.impact_fg_basic))
        // ImageSpan draws the drawable within its bounds, so these must be set before the span is
        // used.
        icon.setBounds(0, 0, BaseUIUtil.dpToPx(13), BaseUIUtil.dpToPx(13))
        var summary = AndroidResources.getString(R.string.IMPACT_PRIVACY_MODE_DESCRIPTIONS)!!

        // The index is taken before the replacement, so the description's first "{" must begin
        // "{0}". Example: "Hide {0} data" gives index 5, then "Hide . data", with the span
        // covering [5, 6).
        val imageIndex = summary.indexOf("{")

        summary = summary.replace("{0}", ".")

        // The icon is drawn over the character that replaced the "{0}" placeholder
        val summarySpannable = SpannableString(summary)
        summarySpannable.setSpan(ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), imageIndex, imageIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        privacyMode.summary = summarySpannable
    }
}
