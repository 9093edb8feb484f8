/*
 * Hosts a tabbed pager of screener categories that is driven by the presenter's state stream. When
 * the view is created, it builds the view binding, wires the retry button to the presenter, and
 * collects presenter state while the view is at least STARTED, handing each state to render.
 * render shows a snackbar after a save, builds the pager and tabs once when the item list first
 * arrives, and switches between the content, progress and failure views. The binding and adapter
 * exist only between view creation and destruction and are cleared on destroy, so a recreated view
 * builds its pager again.
 */
package zenralio.activity.screenersv2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import zenralio.activity.base.BaseFragment
import zenralio.activity.main.RootContainerActivity
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.configmenu.PageConfigContext
import zenralio.shared.ui.RequestStateActionButtonBindParams
import zenralio.shared.ui.RequestStateViewHolder
import zenralio.shared.ui.RequestStateViewHolderBindParams
import zenralio.shared.util.BaseUIUtil
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.resources.AndroidResources
import app.selvetro.tabs.ScreenerContainerViewState
import app.selvetro.tabs.ScreenerTabPresenter

class ScreenerContainerFragment : BaseFragment<ScreenerTabPresenter>(),
  RootContainerActivity.RootFragment {
  companion object {
    fun newInstance(): ScreenerContainerFragment {
      return ScreenerContainerFragment()
    }
  }

  override fun getTitle(): String {
    return AndroidResources.getString(R.string.SELVETRO)
  }

  override fun getTitleView(): Int = super<BaseFragment>.getTitleView()

  override fun configItemsPresent(): Boolean {
    return true
  }

  override fun configItemsList(): List<PageConfigContext> {
    return ArrayList()
  }

  override fun onCreateGuarded(savedInstanceState: Bundle?) {}

  override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_screener_container, container, false)
  }

  override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
    super.onViewCreatedGuarded(view, savedInstanceState)
    // The binding must be set before state collection starts below, because render reads it
    // through the throwing getter.
    _binding = ViewBinding(
      screenerPager = view.requireViewById(R.id.categoryPager),
      screenerTabs = view.requireViewById(R.id.categoryTabs),
      progressBar = view.requireViewById(R.id.progressBar),
      content = view.requireViewById(R.id.content),
      failedStateViewHolder = RequestStateViewHolder(view.requireViewById(R.id.failedStateHolder)),
    )

    val buttonIcon = BaseUIUtil.getThemeResourceId(requireContext(), R.attr.ic_search_refresh)
    val message = AndroidResources.getString(R.string.FAILED_TO_LOAD_SELVETRO)
    val buttonText = AndroidResources.getString(R.string.RETRY)
    binding.failedStateViewHolder.bind(
      RequestStateViewHolderBindParams(
        iconResId = buttonIcon,
        title = message,
        actionButtonBindParams = RequestStateActionButtonBindParams(
          buttonTitle = buttonText,
          onActionButtonClicked = {
            getOrCreateSubscription().retryFailedRequests()
          }
        )
      )
    )
    // repeatOnLifecycle stops collection when the view drops below STARTED and starts it again on
    // return, so render only touches a live binding.
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        getOrCreateSubscription().getStateFlow().collectLatest { render(it) }
      }
    }
  }

  /**
   * Throws when read before onViewCreatedGuarded or after onDestroyViewGuarded.
   */
  private val binding: ViewBinding
    get() = _binding ?: throw IllegalStateException("Binding is not initialized in ScreenerContainerFragment")
  private var _binding: ViewBinding? = null

  override fun onDestroyViewGuarded() {
    super.onDestroyViewGuarded()
    _binding = null
    // With the adapter cleared, the next view's first state that carries an item list rebuilds the
    // pager through initCategoryPager.
    screenerPagerAdapter = null
  }

  /**
   * Also acts as the flag render checks so the pager is built only once per view.
   */
  private var screenerPagerAdapter: ScreenerPagerAdapter? = null

  override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): ScreenerTabPresenter {
    return ScreenerTabPresenter(subscriptionKey = key)
  }

  private fun initCategoryPager(pagerItems: List<IScreenerPagerItem>) {
    screenerPagerAdapter = ScreenerPagerAdapter(this, pagerItems)
    with(binding.screenerPager) {
      adapter = screenerPagerAdapter
      // Swiping is off, so pages change only through the tabs or setCurrentItem.
      isUserInputEnabled = false
      registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
          super.onPageSelected(position)
          // The position indexes the same list handed to the adapter, so the presenter is told the
          // name of the tab now shown.
          getOrCreateSubscription().selectTab(pagerItems[position].name)
        }
      })
    }

    // Each tab gets its own inflated custom view, and its title is taken from pagerItems at the
    // same position.
    TabLayoutMediator(binding.screenerTabs, binding.screenerPager) { tab, position ->
      tab.customView = LayoutInflater
        .from(tab.view.context)
        .inflate(R.layout.tws_tab_item, tab.view, false)
      tab.text = pagerItems[position].name
    }.attach()
  }

  fun render(state: ScreenerContainerViewState) {
    state.screenerSavedEvent?.let { event ->
      getOrCreateSubscription().clearFilters()
      val message = AndroidResources.getFormattedString(R.string.X_HAS_BEEN_SAVED, event.newScreenerName)
      val actionMessage = AndroidResources.getString(R.string.MY_SELVETRO)
      val snackBar = Snackbar.make(
        binding.screenerPager,
        message,
        5000
      ).setAction(actionMessage) {
        // Uses the state captured when the snackbar was made, not the latest one. With items
        // [SCREENER_LIST, SAVED_SELVETRO], the action jumps to position 1. If no SAVED_SELVETRO
        // item exists, indexOfFirst gives -1 and the action does nothing.
        val pagerItems = state.pagerItemList ?: return@setAction
        val adapter = screenerPagerAdapter ?: return@setAction
        val mySelvetroPosition = pagerItems.indexOfFirst { it.itemType == IScreenerPagerItem.ItemType.SAVED_SELVETRO }
          .takeIf { it != -1 } ?: return@setAction
        binding.screenerPager.setCurrentItem(mySelvetroPosition, false)
      }
      snackBar.show()
    }
    state.pagerItemList?.let { list ->
      if (screenerPagerAdapter == null) {
        initCategoryPager(list)
        // The jump to the initial tab happens only on that first build, without animation.
        if (state.navigateToInitialTabEvent != null) {
          getOrCreateSubscription().clearSelectedScreener()
          list.indexOfFirst { it.itemType == IScreenerPagerItem.ItemType.SCREENER_LIST }.takeIf { it != -1 }?.let {
            binding.screenerPager.setCurrentItem(it, false)
          }
        }
      }
    }
    with(binding) {
      // Loading shows only the progress bar, and an error shows only the failure holder. If both
      // flags are set, the content stays hidden and both indicators show.
      content.isVisible = !state.isLoading && !state.isError
      progressBar.isVisible = state.isLoading
      failedStateViewHolder.setVisible(state.isError)
    }
  }

  class ViewBinding(
    val screenerPager: ViewPager2,
    val screenerTabs: TabLayout,
    val progressBar: ProgressBar,
    val content: ViewGroup,
    val failedStateViewHolder: RequestStateViewHolder
  )
}
