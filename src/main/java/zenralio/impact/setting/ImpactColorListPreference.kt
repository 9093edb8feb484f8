package zenralio.impact.setting

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import zenralio.app.R

/**
 * List preference that shows colorValue, once it is set, in the row's current_value view.
 */
class ImpactColorListPreference(context: Context, attrs: AttributeSet) :
    ListPreference(context, attrs) {

    var colorValue: String? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // When null, the row keeps what super bound; the cast assumes the layout has a TextView
        // with id current_value.
        if (this.colorValue != null) {
            (holder.findViewById(R.id.current_value) as TextView).text = this.colorValue
        }
    }
}
