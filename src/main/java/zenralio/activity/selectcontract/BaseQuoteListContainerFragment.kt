/*
 * Abstract base for fragments that show a searchable list of quotes. It creates an
 * ImpactSearchSubscription when the fragment is created, and calls the subclass's loadContracts on
 * every resume. The top and popular callbacks then switch the screen between three states: a
 * loading indicator, a no-results panel, or a contract list that the subclass shows through
 * displayContractListFragment. When top results are empty because no impact preference is set, the
 * no-results message links to the lens settings screen. Returning from that screen marks the
 * subscription pending, ahead of the reload that runs on resume.
 */
package zenralio.activity.selectcontract

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import zenralio.activity.base.ActivityHelper
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.impact.search.ImpactSearchSubscription
import zenralio.impact.search.IndustryAdapter
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.ResultCodes
import com.google.android.material.snackbar.Snackbar
import control.Record
import org.json.JSONException
import app.resources.AndroidResources
import app.android.ServiceLocator
import utils.Logger

/**
 * Fragment that contains a list of quotes.
 */
abstract class BaseQuoteListContainerFragment :
    BaseFragment<ImpactSearchSubscription>(),
    ImpactQuotesPredefinedFragment.PredefinedFragmentListener {
    /**
     * Passed to the subscription's constructor, so it fixes whether industry filtering is used for
     * the life of that subscription.
     */
    abstract fun allowIndustryFilter(): Boolean

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): ImpactSearchSubscription? {
        // Null when there are no arguments or the key is absent; it is passed through unchanged.
        val requiredDerivativeSecType = arguments?.getString(
            "zenralio.selectcontract.required_derivative_sec_type"
        )
        return ImpactSearchSubscription(
            key,
            allowIndustryFilter(),
            requiredDerivativeSecType
        )
    }

    abstract fun loadContracts(view: View)
    abstract fun layoutRes(): Int
    abstract override fun onAllQuotesInvalidated()
    abstract fun displayContractListFragment(
        contracts: List<Record>,
        scrollToYes: Boolean
    )

    /**
     * The base version ignores disclaimerData and only toggles visibility. Subclasses may override
     * it to use the data.
     */
    open fun showLoading(disclaimerData: IndustryAdapter.Industry) {
        m_recentHeader.visibility = View.GONE
        m_noResults.visibility = View.GONE
        m_listLoading.visibility = View.VISIBLE
    }

    override fun onAttachGuarded(context: Context?) {
        super.onAttachGuarded(context)
        // Cached here because topImpactCompaniesReceived reads it when building the highlighted
        // message. Until this runs, the field holds its magenta default.
        m_accentColor = BaseUIUtil.getCachedColor(context, R.attr.colorAccent)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Ensures a subscription exists before any view or load callback needs it.
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(
            layoutRes(),
            container,
            false
        )
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // Runs on every resume, not only the first, so the list reloads when the user comes back,
        // for example from the settings screen.
        loadContracts(requireView())
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreatedGuarded(
            view,
            savedInstanceState
        )
        // The layout from layoutRes() must contain these ids. The casts throw if a view is missing
        // or not a TextView. Both message views are searched only inside the no_results container.
        m_recentHeader = view.findViewById<View>(R.id.recent_header) as TextView
        m_listLoading = view.findViewById(R.id.list_loading)
        m_noResults = view.findViewById(R.id.no_results)
        m_noResultsText = m_noResults.findViewById<View>(R.id.no_result_message) as TextView
        m_noResultsMessage = m_noResults.findViewById<View>(R.id.no_result_details) as TextView
    }

    abstract override fun onQuoteSelected(record: Record)
    open fun industriesReceived(
        industries: ArrayList<IndustryAdapter.Industry>,
        disclaimerData: String?
    ) {
    }

    fun topImpactCompaniesError() {
        Logger.err("QuoteListContainerFragment - Could not load top movers.")
        m_listLoading.visibility = View.GONE
        m_noResults.visibility = View.VISIBLE
        m_noResultsMessage.text =
            AndroidResources.getString(R.string.IMPACT_TRY_DIFFERENT_FILTER)
        // Clears any settings-link listener left over from an earlier preference-not-set state.
        m_noResultsMessage.setOnClickListener(null)
    }

    fun topImpactCompaniesReceived(
        topContracts: List<Record>,
        impactPreferenceNotSet: Boolean
    ) {
        // An empty list shows the no-results panel. Which message appears depends on
        // impactPreferenceNotSet.
        if (topContracts.isEmpty()) {
            m_listLoading.visibility = View.GONE
            m_noResults.visibility = View.VISIBLE

            if (impactPreferenceNotSet) {
                val preferenceNotSet = AndroidResources.getString(R.string.IMPACT_PREFERENCE_NOT_SET_1)
                val message =
                    ("$preferenceNotSet " +
                            AndroidResources.getString(R.string.IMPACT_PREFERENCE_NOT_SET_2))

                // Highlight the second part of the message, which opens the preference settings
                val spannableMessage = SpannableString(message)
                // The span starts right after the first part and runs to the end. For example, a
                // 12-character first part and an 8-character second part give a 21-character
                // message, coloured from index 12 to 21, which includes the joining space.
                spannableMessage.setSpan(
                    ForegroundColorSpan(m_accentColor),
                    preferenceNotSet.length,
                    spannableMessage.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                m_noResultsMessage.text = spannableMessage
                // The request code IMP_LENS_SETTINGS is what onActivityResultGuarded matches when
                // the settings screen returns.
                m_noResultsMessage.setOnClickListener {
                    val intent = ServiceLocator.getMultiIntents().getImpLensSettingStartIntent(
                        m_noResultsMessage.context
                    )
                    startActivityForResult(
                        intent,
                        ResultCodes.IMP_LENS_SETTINGS
                    )
                }
            } else {
                m_noResultsMessage.text =
                    AndroidResources.getString(R.string.IMPACT_TRY_DIFFERENT_FILTER)
                m_noResultsMessage.setOnClickListener(null)
            }
        } else {
            // Non-empty results go to the subclass with scrollToYes false.
            displayContractListFragment(
                topContracts,
                false
            )
        }
    }

    fun popularImpactCompaniesError(statusMsg: String?) {
        // Acts only when statusMsg is null. A non-null status leaves the current views unchanged.
        if (statusMsg == null) {
            Logger.err("ImpactQueryContractActivity - Could not load popular.")
            m_listLoading.visibility = View.GONE
            m_noResults.visibility = View.VISIBLE
            m_noResultsMessage.text = ""
            m_noResultsMessage.setOnClickListener(null)
        }
    }

    fun popularImpactCompaniesReceived(
        contracts: List<Record>,
        statusMsg: String?
    ) {
        // Same gate as the error path: with a non-null statusMsg, nothing happens. An empty list
        // shows the panel with a blank message.
        if (statusMsg == null) {
            if (contracts.isEmpty()) {
                m_noResults.visibility = View.VISIBLE
                m_listLoading.visibility = View.GONE
                m_noResultsMessage.text = ""
                m_noResultsMessage.setOnClickListener(null)
            } else {
                displayContractListFragment(
                    contracts,
                    false
                )
            }
        }
    }

    abstract override fun loadMore(
        industryId: String?,
        loadMoreListener: ImpactQuotesPredefinedFragment.LoadMoreListener
    )

    fun showRecents() {
        m_recentHeader.visibility = View.VISIBLE
        m_recentHeader.setText(R.string.IMPACT_RECENTLY_SEARCHED)
    }

    /**
     * commitNow removes the fragment synchronously, so hasListChildFragment returns false straight
     * after this call.
     */
    fun removeContractListFragment() {
        val contractsListFragment =
            childFragmentManager.findFragmentById(R.id.contract_list_fragment_frame)
        if (contractsListFragment != null) {
            val fragTransaction = childFragmentManager.beginTransaction()
            fragTransaction.remove(contractsListFragment)
            fragTransaction.commitNow()
        }
    }

    fun hasListChildFragment(): Boolean {
        // The host check comes first because childFragmentManager throws when the fragment is not
        // attached.
        return host != null && childFragmentManager.findFragmentById(R.id.contract_list_fragment_frame) != null
    }

    fun makeSnackbar(bannerMessage: String?) {
        val view = view
        if (view != null) {
            // Nothing happens once the view is gone. While the view exists, a null bannerMessage
            // throws at the !! operator.
            Snackbar.make(view, bannerMessage!!, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun createFragmentLogic(): ActivityHelper? {
        return object : ActivityHelper(this) {
            override fun isEnabled(): Boolean {
                return true
            }
        }
    }

    /**
     * These are set in onViewCreatedGuarded. Any callback that arrives before then throws
     * UninitializedPropertyAccessException when it reads them.
     */
    lateinit var m_recentHeader: TextView
    lateinit var m_listLoading: View
    lateinit var m_noResults: View
    lateinit var m_noResultsText: TextView
    lateinit var m_noResultsMessage: TextView

    override fun onActivityResultGuarded(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResultGuarded(
            requestCode,
            resultCode,
            data
        )
        // Any result code from the settings screen marks the subscription pending. Android
        // delivers this before onResume, so the subscription is already pending when loadContracts
        // runs.
        if (requestCode == ResultCodes.IMP_LENS_SETTINGS) {
            val subscription: ImpactSearchSubscription? = getSubscription()
            subscription?.setPending(true)
        }
    }

    open fun industriesError() {}
    /**
     * Fallback color, kept only until onAttachGuarded replaces it with the theme accent.
     */
    private var m_accentColor = Color.MAGENTA
}
