/*
 * Drives a time-zone picker made of a header, a close button and two rows, local and exchange,
 * each with a label and a radio button. The owner passes a TimeZoneSelectionListener at
 * construction and calls bind with the current selection. bind redraws the header, labels and
 * radio states, and it reinstalls row click handlers that capture that selection. A row click
 * reports a change only when it differs from the captured value, so the owner must call bind again
 * after onTimeZoneChanged, or later clicks are compared against a stale selection. A missing id
 * makes findViewById return null, which fails here because the properties are non-null.
 */
package zenralio.shared.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import zenralio.shared.activity.base.ChartTimeZoneType
import zenralio.shared.util.BaseUIUtil
import app.resources.ids.AttrIds
import app.resources.ids.StringIds
import app.resources.ids.ViewIds
import app.resources.AndroidResources
import utils.DisplayTextUtils

class TimeZoneSelectorViewHolder(
        val view: View,
        val listener: TimeZoneSelectionListener
) {
    interface TimeZoneSelectionListener {
        fun onCloseRequested()
        fun onTimeZoneChanged(timeZoneType: ChartTimeZoneType)
    }

    //1<< external fields
    private val closeButton: ImageView = view.findViewById(ViewIds.time_zone_close_button)
    private val localOption: ViewGroup = view.findViewById(ViewIds.time_zone_local_option)
    private val localLabel: TextView = view.findViewById(ViewIds.time_zone_local_label)
    private val localRadio: RadioButton = view.findViewById(ViewIds.time_zone_local_radio)
    private val exchangeOption: ViewGroup = view.findViewById(ViewIds.time_zone_exchange_option)
    private val exchangeLabel: TextView = view.findViewById(ViewIds.time_zone_exchange_label)
    private val exchangeRadio: RadioButton = view.findViewById(ViewIds.time_zone_exchange_radio)
    private val headerText: TextView = view.findViewById(ViewIds.time_zone_header)
    //>>1 external fields

    init {
        // The close listener is set once here, while the row listeners are replaced on every bind.
        closeButton.setOnClickListener(::onCloseClick)
    }

    private fun onCloseClick(view: View) {
        listener.onCloseRequested()
    }

    fun onLocalSelected(selectedChartTimeZoneType: ChartTimeZoneType, view: View) {
        val localchartTimeZoneType = ChartTimeZoneType.LOCAL

        // Example: with LOCAL already selected, tapping the local row sends nothing, while tapping
        // the exchange row sends EXCHANGE through onExchangeSelected.
        if (selectedChartTimeZoneType != localchartTimeZoneType) {
            listener.onTimeZoneChanged(localchartTimeZoneType)
        }
    }

    fun onExchangeSelected(selectedChartTimeZoneType: ChartTimeZoneType, view: View) {
        val chartTimeZoneTypeExchange = ChartTimeZoneType.EXCHANGE

        if (selectedChartTimeZoneType != chartTimeZoneTypeExchange) {
            listener.onTimeZoneChanged(chartTimeZoneTypeExchange)
        }
    }

    fun bind(
            exchangeTimeZoneDisplayString: String?,
            localTimeZoneDisplayString: String,
            highlighted: Boolean,
            selectedChartTimeZoneType: ChartTimeZoneType
    ) {
        headerText.setTextColor(BaseUIUtil.getCachedColor(
                headerText.context,
                if (highlighted) AttrIds.highlighted_text_color else AttrIds.default_text_color
        ))
        // Highlighting switches the header colour only.
        headerText.text = AndroidResources.getString(StringIds.TIMEZONE_HEADER)

        localLabel.text = DisplayTextUtils.formatTimeZoneLabel(ChartTimeZoneType.LOCAL.settingDisplayName, localTimeZoneDisplayString, true, view.context)
        // The exchange display string may be null and is passed to the formatter as it is; the
        // local string is always non-null.
        exchangeLabel.text = DisplayTextUtils.formatTimeZoneLabel(ChartTimeZoneType.EXCHANGE.settingDisplayName, exchangeTimeZoneDisplayString, true, view.context)

        // These listeners are rebuilt on each bind so that they compare against the selection
        // given to this call.
        localOption.setOnClickListener { onLocalSelected(selectedChartTimeZoneType, it) }
        exchangeOption.setOnClickListener { onExchangeSelected(selectedChartTimeZoneType, it) }

        // The radios follow only the selection passed to bind. A row click just notifies the
        // listener, and the checks change when the owner binds again.
        localRadio.isChecked = selectedChartTimeZoneType == ChartTimeZoneType.LOCAL
        exchangeRadio.isChecked = selectedChartTimeZoneType == ChartTimeZoneType.EXCHANGE
    }

    fun setVisible(visible: Boolean) {
        // GONE also removes the selector from layout, not just from sight.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
