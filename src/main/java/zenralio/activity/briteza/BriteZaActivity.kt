/*
 * The companion starts the selector through a launcher supplied by the caller, passing the params
 * and, when asked, the transparency flag. On creation the list, select-all box, filter field and
 * action button all talk to one view model. A lifecycle-bound coroutine redraws the views from
 * each state the model emits. A selection event in that state opens the add-to-watchlists sheet.
 * When that sheet posts a fragment result under its tag, the activity finishes with that bundle as
 * its result extras.
 */
package zenralio.activity.briteza

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import briteza.BriteZaFragmentParams
import contract.ContractDetailsBuilder
import kotlinx.coroutines.launch
import zenralio.activity.base.BaseActivity
import zenralio.app.R
import zenralio.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.ResultCodes

/**
 * The contract selector opened from a list of instruments (e.g. to add screener results to a
 * watchlist). It receives the contracts in BriteZaFragmentParams under PARAMS; its state is the
 * BriteZaViewModel kept under the screen's key. The action hands the ticked contracts to the
 * add-to-watchlists sheet; the sheet's message goes back to the opener as the result.
 */
class BriteZaActivity : BaseActivity() {

    companion object {
        const val PARAMS = "zenralio.activity.briteza.PARAMS"

        @JvmStatic
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>, params: BriteZaFragmentParams, transparent: Boolean) {
            val intent = Intent(activity, BriteZaActivity::class.java)
            intent.putExtra(PARAMS, params)
            if (transparent) {
                intent.putExtra("zenralio.activity.transparent", true)
            }
            launcher.launch(intent)
        }
    }

    private var viewModel: BriteZaViewModel? = null

    /**
     * Returns the cached view model, else one found by locateSubscription, else a new one built
     * with createSubscriptionKey and the intent's params; whichever is used is cached. The !!
     * requires the intent to carry PARAMS, as start puts it, or this throws.
     */
    override fun getSubscription(): BaseSubscription {
        return viewModel ?: (locateSubscription<BriteZaViewModel>()
            ?: BriteZaViewModel(createSubscriptionKey(), intent.getParcelableExtra<BriteZaFragmentParams>(PARAMS)!!))
            .also { viewModel = it }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        setContentView(R.layout.briteza_selector)
        val vm = getSubscription() as BriteZaViewModel
        val adapter = BriteZaAdapter(vm)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@BriteZaActivity)
            this.adapter = adapter
        }
        val selectAll = findViewById<CheckBox>(R.id.select_all)
        // The tap only asks the view model to toggle; the box's checked state is then set from the
        // collected state.
        selectAll.setOnClickListener { vm.toggleSelectAll() }
        findViewById<Button>(R.id.briteza_action).setOnClickListener { vm.addSelectedToWatchlist() }
        findViewById<EditText>(R.id.briteza_filter).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { vm.setFilter(s?.toString() ?: "") }
        })
        // Registered with this activity as lifecycle owner. The sheet's result bundle is copied
        // into the result intent's extras before finishing.
        supportFragmentManager.setFragmentResultListener(AddToWatchlistsBottomSheetDialogFragment.TAG, this) { _, result ->
            setResult(ResultCodes.RESULT_SUCCESS_WITH_MESSAGE, Intent().putExtras(result))
            finish()
        }
        lifecycleScope.launch {
            vm.getStateFlow().collect { state ->
                findViewById<TextView>(R.id.briteza_top_text).text = state.briteZaType.topText
                findViewById<Button>(R.id.briteza_action).text = state.briteZaType.actionButtonText
                selectAll.isChecked = state.isSelectAllChecked
                adapter.submitList(state.itemList.filterIsInstance<SelectableContractItem>())
                // Acted on whenever a collected state carries the event. The selection is cleared
                // before the sheet is shown, and only the ContractDetailsBuilder items among the
                // event's items are passed on.
                state.selectedToBeWatchlistedEvent?.let { event ->
                    vm.clearSelection()
                    AddToWatchlistsBottomSheetDialogFragment.showDialog(
                        event.quotePersistentItems.filterIsInstance<ContractDetailsBuilder>(), supportFragmentManager, null, true)
                }
            }
        }
    }
}
