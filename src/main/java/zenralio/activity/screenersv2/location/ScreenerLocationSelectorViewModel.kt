/*
 * Holds the selection state for the location sheet. On creation it builds location trees from the
 * selector's metadata, marking the codes passed in as selected. It records every node by code
 * while the trees are built, then flattens the trees into UI rows and publishes them as state.
 * Taps flip a node's selection and publish rebuilt rows. The two getters read selectionMap to
 * produce the result the sheet returns.
 */
package zenralio.activity.screenersv2.location

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import app.screener.LocationSelection
import app.screener.ScreenerLocationSelectorBottomSheetParams
import app.screener.ScreenerLocationState
import selvetro.FilterCode
import selvetro.ScreenerNameUtils
import selvetro.SelvetroManager
import utils.TreeNode

class ScreenerLocationSelectorViewModel(
  savedStateHandle: SavedStateHandle,
) : ViewModel(), LocationSelectorAdapter.SelectionListener {

  private val _state = MutableStateFlow(
    ScreenerLocationState(
      itemList = emptyList(),
    ),
  )
  val state: Flow<ScreenerLocationState> = _state
  // Tree nodes keyed by location code, used to toggle and read selections.
  private val selectionMap = mutableMapOf<String, TreeNode>()
  private val items: List<TreeNode>

  init {
    // requireNotNull throws IllegalArgumentException with this message if the sheet was created
    // without PARAMS.
    val bottomSheetParams =
      requireNotNull(
        savedStateHandle.get<ScreenerLocationSelectorBottomSheetParams?>(
          ScreenerLocationSelectorBottomSheetDialogFragment.PARAMS,
        ),
        {
          "Screener location selector params must be provided"
        },
      )
    val customSelvetroManager =
      SelvetroManager.getInstance().getCustomSelvetroMetadata(
        SelvetroManager.scannerKey,
      )
    // selectionMap is filled through the participator callback while the trees are built, so it
    // must be declared above this init block. If two nodes share a code, the later one replaces
    // the earlier one in the map.
    items =
      ScreenerNameUtils.buildLocationTrees(
        locationStructure = customSelvetroManager.getAssetClassBySelector(bottomSheetParams.selector).locations(),
        selectedLocationCodes = bottomSheetParams.selectedLocationList,
        participator = { node ->
          selectionMap[(node.value as FilterCode.FilterIdRef).code()] = node
        },
      )

    _state.value = _state.value.copy(
      itemList = buildItemList(),
    )
  }

  private fun buildItemList(): List<UIScreenerLocationItem> {
    val itemList = mutableListOf<UIScreenerLocationItem>()
    // Each root's mapped rows are appended in root order, producing one flat list for all trees.
    items.onEach { treeNode ->
      val list = treeNode.map(
        mappingFunction = { UIScreenerLocationItem.fromNode(it) },
      )
      itemList.addAll(list)
    }
    return itemList
  }

  override fun onLocationSelected(locationCode: String) {
    // An unknown code is ignored. The list is still rebuilt, but it equals the previous one, so
    // the StateFlow emits nothing new.
    selectionMap[locationCode]?.toggleSelected()
    _state.value = _state.value.copy(itemList = buildItemList())
  }

  /**
   * Keeps only selected nodes, in map insertion order. For example, nodes A, B and C with only B
   * selected give [B].
   */
  fun getSelectedCodes() = LocationSelection(
    selectedCodeList = selectionMap.values.mapNotNull { treeNode ->
      if (treeNode.selected) (treeNode.value as FilterCode.FilterIdRef).code() else null
    },
  )

  /**
   * Every code is returned regardless of selection.
   */
  fun getAllCodes() = LocationSelection(
    selectedCodeList = selectionMap.values.map { treeNode ->
      (treeNode.value as FilterCode.FilterIdRef).code()
    },
  )
}
