/*
 * Lists the user's stock holdings that can be swapped and returns the chosen one to the calling
 * activity. On creation it shows a loading view; SwapHoldingsSubscription then calls
 * companiesReceived or companiesError on the UI thread. A non-empty list is shown as an
 * ImpactQuotesPredefinedFragment, and an empty one as the no-positions view. When a contract is
 * picked, exitActivity puts it and its attributes into a result intent, copies the mirror data
 * from the launching intent, sets RESULT_OK and finishes.
 */
package zenralio.activity.selectcontract

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import zenralio.activity.base.BaseActivity
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.shared.util.BaseUIUtil
import com.google.android.material.snackbar.Snackbar
import contract.ContractDetailsBuilder
import app.contracts2.SecurityType
import app.contracts.select.ContractSelectedParcelable
import control.AppConfig
import control.FeatureFlags
import control.Record
import app.resources.AndroidResources
import utils.Logger

class SwapHoldingsActivity : BaseActivity(), ImpactQuotesPredefinedFragment.IQueryContractActivity
{
    override fun supportsTheming(): Boolean
    {
        return true
    }

    override fun allowShowNavMenu(): Boolean
    {
        return false
    }

    override fun customTitleLayoutId(): Int
    {
        return R.layout.window_title_nofyi_noom_back
    }

    // An existing subscription is reused through locateSubscription; a new one with a fresh key is
    // made only when none is found, and the result is cached in m_subscription.
    override fun getSubscription(): SwapHoldingsSubscription
    {
        if (m_subscription == null)
        {
            m_subscription = this.locateSubscription<SwapHoldingsSubscription>()
            if (m_subscription == null)
            {
                val subKey = this.createSubscriptionKey()
                m_subscription =  SwapHoldingsSubscription(subKey)
            }
        }

        return m_subscription!!
    }

    override fun supportsWideScreen(): Boolean
    {
        return true
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?)
    {
        // The title depends on whether the account setup has a single account.
        setTitle(if (AppConfig.instance().accountInfo().isSingleAccount()) R.string.IMPACT_SWAP_HOLDINGS else R.string.IMPACT_PORTFOLIO_LISTTITLE_MULTIACCOUNT)
        setContentView(R.layout.swap_holdings)
        // The lateinit view fields are assigned here; reading them before onCreateGuarded throws
        // UninitializedPropertyAccessException.
        m_contractListFragmentContainer = this.findViewById(R.id.contract_list_view)
        m_listLoading = this.findViewById(R.id.list_loading)
        m_noResultsView = this.findViewById(R.id.no_results)
        val message = this.findViewById<TextView>(R.id.no_result_message)
        val description = this.findViewById<TextView>(R.id.no_result_details)
        message.text = AndroidResources.getString(R.string.IMPACT_NO_POSITIONS_TO_SWAP_)
        description.text = AndroidResources.getString(R.string.IMPACT_NO_POSITIONS_TO_SWAP_DESCRIPTION_)
        val toolbar = twsToolbar
        if (toolbar != null)
        {
            val navigationView = toolbar.navigationView
            // The toolbar's navigation view acts as a back press.
            navigationView?.setOnClickListener { onBackPressed() }
        }

        // Loading stays visible until the subscription reports a result or an error.
        showLoading()
    }

    private fun showLoading()
    {
        m_listLoading.visibility = View.VISIBLE
        m_noResultsView.visibility = View.GONE
    }

    fun companiesReceived (topContracts: List<Record>)
    {
        // Loading is hidden in both cases; an empty list shows the no-positions view and never
        // creates a list fragment.
        m_listLoading.visibility = View.GONE
        if (topContracts.isEmpty())
        {
            m_noResultsView.visibility = View.VISIBLE
        }
        else
        {
            displayContractListFragment(topContracts)
        }
    }

    fun companiesError()
    {
        // On error the no-results view stays hidden, so only the snackbar tells the user anything.
        Logger.warning("ImpactQueryContractActivity - Could not load top movers.")
        m_listLoading.visibility = View.GONE
        makeSnackbar(AndroidResources.getString(R.string.IMPACT_COULD_NOT_LOAD_CONTRACTS))
    }

    fun makeSnackbar (msg: String?)
    {
        val view: View = this.findViewById(R.id.contract_list_view)
        // A null message throws a NullPointerException at `!!`.
        Snackbar.make(view, msg!!, Snackbar.LENGTH_SHORT).show()
    }

    private fun displayContractListFragment(topContracts: List<Record>)
    {
        // No fragment transaction is started on an activity that is already finishing.
        if (this.isFinishing)
            return

        val contractFragment: Fragment = ImpactQuotesPredefinedFragment()
        val args = Bundle()
        // Each record becomes one ContractSelectedParcelable, in input order, using the same
        // mapping as the recents list.
        val contractsArray = arrayOfNulls<ContractSelectedParcelable>(topContracts.size)
        for (i in contractsArray.indices) {
            val r: Record? = topContracts[i]
            val data = ContractDetailsBuilder(r?.conidEx())
            data.setRecord(r)
            contractsArray[i] = ContractSelectedParcelable(data)
        }
        args.putParcelableArray("zenralio.quotes.contracts", contractsArray)
        args.putString("zenralio.quotes.pageName", "")
        // The layout id depends on the global feature flag.
        args.putString("zenralio.layout_id",
            if (FeatureFlags.isGlobal()) "GLOBAL_SWAP_HOLDINGS_CONTRACTS" else "IMPACT_SWAP_HOLDINGS_CONTRACTS")
        // Redirect is always true here, whereas the recents fragment derives it from its activity.
        args.putBoolean( "zenralio.selectcontract.redirect", true)
        contractFragment.arguments = args
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.contract_list_fragment_frame, contractFragment)
        ft.commitNow()
    }

    private fun removeContractListFragment()
    {
        val fragment = this.supportFragmentManager.findFragmentById(R.id.contract_list_fragment_frame)
        if (fragment != null)
        {
            val ft = this.supportFragmentManager.beginTransaction()
            ft.remove(fragment)
            ft.commitNow()
        }
    }

    override fun exitActivity(contractSelected: ContractSelectedParcelable)
    {
        // Build an intent with the contract as an extra and send to parent.
        val data = Intent()
        // The contract goes in both as a whole parcelable and, below, as separate string extras.
        data.putExtra("zenralio.contractdetails.data", contractSelected)
        putContractExtras(data, contractSelected)
        val originalIntent: Intent = this.intent
        val originalExtras = originalIntent.extras
        // The mirror data is copied unchanged; it is null when the launching intent has no extras
        // or no such key.
        data.putExtra("zenralio.form.selectcontract.mirror_data",
            originalExtras?.getString("zenralio.form.selectcontract.mirror_data"))
        this.setResult(Activity.RESULT_OK, data)
        this.finish()
    }

    /**
     * Put the contract attributes into the intent.
     */
    private fun putContractExtras(data: Intent, contract: ContractSelectedParcelable)
    {
        // The secType code is turned into a SecurityType for the description and also stored as
        // the raw code.
        val contractInfo = contract.contractInfo()
        val type = contractInfo.secType
        val description = BaseUIUtil.buildOrderDescription(contract.getQuoteId(),
            SecurityType.fromCode(type), contractInfo.symbol, contractInfo.descriptionLine2,
            contractInfo.descriptionLine3, contractInfo.category, contractInfo.isEventTrader)
        // The conidExchange extra holds the quote id.
        data.putExtra("zenralio.activity.conidExchange", contract.getQuoteId())
        data.putExtra("zenralio.activity.secType", type)
        // The symbol extra holds the built order description, not the raw symbol.
        data.putExtra("zenralio.activity.symbol", description)
        data.putExtra("zenralio.activity.exchange", contract.quoteItem.exchange())
    }

    lateinit var m_contractListFragmentContainer: View
    lateinit var m_listLoading: View
    lateinit var m_noResultsView: View
    // This caches the subscription found or created by getSubscription.
    var m_subscription: SwapHoldingsSubscription? = null

}
