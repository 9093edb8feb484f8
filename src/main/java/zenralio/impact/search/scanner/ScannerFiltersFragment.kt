/*
 * Shows a scanner type's filters as titled chip groups and turns the ticked chips into the saved
 * choice. newInstance puts the type, a favourites flag and whether to open results into the
 * arguments. onResume asks the services for the type's filters, and the answer or failure is
 * posted to the main thread before showFilters or showFailure touch any view. m_options pairs each
 * chip with its option, so showResults can read the ticks without going back to the JSON. onPause
 * cancels the pending request, and the next resume asks again as long as no chip has been built.
 */
package zenralio.impact.search.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import control.AppConfig
import org.json.JSONArray
import org.json.JSONException
import rc.FiltersRequest
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.persistent.UserPersistentStorage

/**
 * The filters an instrument scanner offers, each with its options to tick (the saved choice ticked
 * first). "Show results" keeps the choice for the scanner type and opens its instruments.
 */
class ScannerFiltersFragment : BaseFragment<BaseSubscription>() {
    private var m_list: LinearLayout? = null
    private var m_message: TextView? = null
    private var m_loading: View? = null
    private var m_requestId: String? = null
    /**
     * Chips in display order, each with its option; the list stays empty until filters arrive, and
     * onResume uses that emptiness to decide whether to ask.
     */
    private val m_options = mutableListOf<Pair<Chip, ScannerFilterOptions.ScannerFilterOption>>()

    /**
     * The type travels as its ordinal (newInstance), so this index maps back through values();
     * ScannerInstrumentsFragment reads the same key the same way.
     */
    private fun type(): ScannerType = ScannerType.values()[requireArguments().getInt(TYPE_ARG)]

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraArguments: Any?) =
        BaseSubscription(subscriptionKey)

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.scanner_filters, container, false)
        m_list = view.findViewById(R.id.scanner_filters_list)
        m_message = view.findViewById(R.id.scanner_message)
        m_loading = view.findViewById(R.id.scanner_loading)
        view.findViewById<View>(R.id.scanner_show_results).setOnClickListener { showResults() }
        return view
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        if (m_options.isEmpty()) {
            m_requestId = AppConfig.getServices().subscribeFilters(type().m_filtersFixId, object : FiltersRequest.FiltersListener {
                override fun onSuccess(filters: JSONArray) {
                    BaseTwsPlatform.post { showFilters(filters) }
                }

                override fun onFailure(reason: String?) {
                    BaseTwsPlatform.post { showFailure(reason) }
                }
            })
        }
    }

    override fun onPauseGuarded() {
        AppConfig.getServices().cancelRequest(m_requestId)
        m_requestId = null
        super.onPauseGuarded()
    }

    private fun showFailure(reason: String?) {
        m_loading?.visibility = View.GONE
        m_message?.visibility = View.VISIBLE
        m_message?.text = reason
    }

    private fun showFilters(filters: JSONArray) {
        // With no list view yet the answer is dropped and m_options stays empty, so the next
        // resume asks again.
        val list = m_list ?: return
        m_loading?.visibility = View.GONE
        // Splits on the same separator ScannerFilterOptions.save joins with; when nothing is saved
        // the text is "", which splits to [""] and is filtered down to an empty list.
        val saved = UserPersistentStorage.currentStorage()?.savedScannerFilters(type().m_name).orEmpty()
            .split("\ufffc").filter { it.isNotEmpty() }
        // Only ids are compared, so a saved id ticks every chip with that id, whichever filter it
        // sits under.
        val savedIds = ScannerFilterOptions.fromStrings(saved).map { it.id }.toSet()
        list.removeAllViews()
        m_options.clear()
        for (i in 0 until filters.length()) {
            val filter = try {
                ScannerFilterOptions.Filter(filters.getJSONObject(i))
            } catch (e: JSONException) {
                logger().err("showFilters: a filter is dropped", e)
                continue
            }
            list.addView(TextView(requireContext()).apply { text = filter.name })
            val group = ChipGroup(requireContext())
            for (option in filter.options) {
                // Inflated against the group to get its layout params but not attached, because
                // addView below attaches it.
                val chip = layoutInflater.inflate(R.layout.scanner_filters_option, group, false) as Chip
                chip.text = option.name
                chip.isChecked = option.id in savedIds
                group.addView(chip)
                m_options.add(chip to option)
            }
            list.addView(group)
        }
    }

    /** Keeps the ticked options for the scanner type, then opens its instruments. */
    private fun showResults() {
        val chosen = m_options.filter { it.first.isChecked }.map { it.second }
        // Saved before any screen opens; with nothing ticked an empty text is kept, and
        // showFilters reads that back as no ticks.
        ScannerFilterOptions.save(type(), chosen)
        if (requireArguments().getBoolean(OPEN_RESULTS_ARG)) {
            // Reads the choice just kept; an instruments screen below is brought back with it.
            startActivity(ScannerInstrumentsActivity.createStartIntent(requireContext(), type(), requireArguments().getBoolean(FAVS_ARG), true))
        }
        // Finishes the host in both cases, so this screen is not left below the results.
        activity?.finish()
    }

    companion object {
        private const val TYPE_ARG = "zenralio.impact.search.scanner.type"
        private const val FAVS_ARG = "zenralio.impact.search.scanner.show_favs_only"
        private const val OPEN_RESULTS_ARG = "zenralio.impact.search.scanner.open_results"

        @JvmStatic
        fun newInstance(type: ScannerType, showFavsOnly: Boolean, openResults: Boolean): ScannerFiltersFragment {
            val fragment = ScannerFiltersFragment()
            fragment.arguments = Bundle().apply {
                putInt(TYPE_ARG, type.ordinal)
                putBoolean(FAVS_ARG, showFavsOnly)
                putBoolean(OPEN_RESULTS_ARG, openResults)
            }
            return fragment
        }
    }
}
