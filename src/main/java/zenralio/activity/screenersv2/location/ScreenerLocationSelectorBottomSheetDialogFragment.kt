/*
 * Bottom sheet where the user picks location codes for a screener. show() puts the params into the
 * fragment arguments, and onCreate passes those arguments to the view model through its
 * SavedStateHandle. The adapter reports taps to the view model, and each new state from the view
 * model is rendered into the adapter. The header's Reset and Done buttons each post a
 * LocationSelection to the parent fragment manager under TAG, keyed by RESULT, then dismiss the
 * sheet.
 */
package zenralio.activity.screenersv2.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import zenralio.app.R
import zenralio.shared.ui.BottomSheetHeaderViewHolder
import zenralio.shared.ui.BottomSheetHeaderViewHolderBindParams
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.resources.AndroidResources
import app.screener.ScreenerLocationSelectorBottomSheetParams
import app.screener.ScreenerLocationState

class ScreenerLocationSelectorBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

  /**
   * Nullable because it lives only as long as the view: created in onViewCreated and cleared in
   * onDestroyView, so the fragment holds no adapter while it has no view.
   */
  private var locationSelectorAdapter: LocationSelectorAdapter? = null
  lateinit var viewModel: ScreenerLocationSelectorViewModel

  fun render(state: ScreenerLocationState) {
    // The !! holds because render is only called from the collector started in onViewCreated, and
    // repeatOnLifecycle stops that collector before the view is destroyed.
    locationSelectorAdapter!!.submitList(state.itemList)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The arguments become the SavedStateHandle defaults, which is how the view model finds
    // PARAMS. The view model must exist here, before onViewCreated uses it.
    viewModel = ViewModelProvider(
      this,
      SavedStateViewModelFactory(requireActivity().application, this, arguments),
    )[ScreenerLocationSelectorViewModel::class.java]
  }

  override fun onCreateViewGuarded(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    return inflater.inflate(
      R.layout.screener_location_selector_bottom_sheet_dialog_fragment,
      container,
      false,
    )
  }

  override fun onDestroyView() {
    super.onDestroyView()
    locationSelectorAdapter = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The view model is passed as the SelectionListener, so every tap goes straight to
    // onLocationSelected.
    locationSelectorAdapter = LocationSelectorAdapter(viewModel)
    view.requireViewById<RecyclerView>(R.id.rvList).adapter = locationSelectorAdapter
    BottomSheetHeaderViewHolder(view.requireViewById<View>(R.id.bottom_sheet_header_view_holder)).bind(
      BottomSheetHeaderViewHolderBindParams(
        actionButtonStartBindParams = BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams(
          actionButtonText = AndroidResources.getString(R.string.RESET),
        ) {
          // Reset returns every known code, not an empty list, so resetting means all locations
          // are selected.
          parentFragmentManager.setFragmentResult(
            TAG,
            bundleOf(RESULT to viewModel.getAllCodes()),
          )
          dismiss()
        },
        actionButtonEndBindParams = BottomSheetHeaderViewHolderBindParams.ActionButtonBindParams(
          actionButtonText = AndroidResources.getString(R.string.DONE),
        ) {
          // Done returns only the codes whose nodes are selected at the moment of the tap.
          parentFragmentManager.setFragmentResult(
            TAG,
            bundleOf(RESULT to viewModel.getSelectedCodes()),
          )
          dismiss()
        },
        title = AndroidResources.getString(R.string.SELECT_EXCHANGE),
      ),
    )
    // Collection starts each time the view reaches STARTED and stops below it. collectLatest drops
    // a render still in progress when a newer state arrives.
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collectLatest { state ->
          render(state = state)
        }
      }
    }
  }

  companion object {

    const val PARAMS = "PARAMS"
    const val TAG = "ScreenerLocationSelectorBottomSheetDialogFragment"
    const val RESULT = "RESULT"

    fun show(
      fragmentManager: FragmentManager,
      params: ScreenerLocationSelectorBottomSheetParams,
    ) {
      // If a sheet with this tag is already attached, nothing happens, so a quick double call
      // shows a single sheet.
      if (fragmentManager.findFragmentByTag(TAG) == null) {
        ScreenerLocationSelectorBottomSheetDialogFragment().apply {
          arguments = bundleOf(PARAMS to params)
        }.show(fragmentManager, TAG)
      }
    }
  }
}
