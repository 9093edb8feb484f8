package zenralio.activity.fyi

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.TwsToolbar

import app.resources.AndroidResources

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONException

/**
 * Device list screen with an edit mode. A back press leaves edit mode first and only finishes the
 * activity when edit mode is already off.
 */
class ManageDevicesFragment : BaseFragment<ManageDevicesSubscription>() {

    companion object {
        private val DONE_VIEW_TAG = "ManageDevicesFragment.DONE"
        private val EDIT_VIEW_TAG = "ManageDevicesFragment.EDIT"
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any
    ): ManageDevicesSubscription {
        return ManageDevicesSubscription(key)
    }

    /**
     * Enabled from the start, so it takes every back press while the view exists. It is registered
     * with viewLifecycleOwner, so it goes away with the view.
     */
    private val onBackPressedCallBack = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            processBackPress()
        }
    }

    override fun allowNotificationsOnToolbar(): Boolean {
        return false
    }

    override fun loggerName(): String {
        return "ManageDevicesFragment"
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.manage_devices_fragment, container, false)
    }

    override fun onDestroyViewGuarded() {
        // render() reaches the adapter only through a null check, so a state that arrives after
        // the view is gone leaves the list alone.
        adapter = null
        super.onDestroyViewGuarded()
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val noip = getOrCreateSubscription() as ManageDevicesSubscription
        adapter = ManageDevicesAdapter(noip)
        view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and begins again on each start, picking up the
            // current state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                val managedDevices =
                    (getOrCreateSubscription() as ManageDevicesSubscription).stateFlow()
                // Render every state change while the view is started.
                managedDevices.collectLatest {
                    render(it)
                }
            }
        }
        // Registered per view, so a recreated view gets a fresh registration rather than a
        // duplicate.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallBack)
    }

    private fun processBackPress() {
        val subscription = getOrCreateSubscription() as ManageDevicesSubscription
        val stateFlow = subscription.stateFlow()
        val managedDevicesState: ManageDevicesState = stateFlow.value
        // While editing, Back ends edit mode instead of closing the screen.
        if (managedDevicesState.isEditMode()) {
            subscription.setEditMode(false)

        } else {
            requireActivity().finish()
        }
    }

    /**
     * Each part runs only when its event is pending. After handling one, the subscription is told
     * it was rendered.
     */
    fun render(state: ManageDevicesState) {
        if (state.devicesEvent() != null) {
            adapter?.setItems(state.items(), state.isEditMode())
            getOrCreateSubscription().onDevicesRendered()
        }
        if (state.toolbarEvent() != null) {
            // Passes true when at least one device exists. That decides whether the edit button
            // may appear.
            updateToolbar(state.devices().isNotEmpty(), state.isEditMode())
            getOrCreateSubscription().onToolbarRendered()
        }
    }

    private fun updateToolbar(deviceCount: Boolean, isInEditMode: Boolean) {
        val activity = requireActivity() as ManageDevicesActivity
        if (isInEditMode) {
            activity.setNavigationType(TwsToolbar.NavDefaultDrawable.CLOSE)
            activity.setTitle(
                AndroidResources.getString(
                    R.string.EDIT_DEVICES
                )
            )

            // Removes the other mode's button first, so at most one of the two is shown.
            activity.removeToolbarToolView(EDIT_VIEW_TAG)
            // Adds the button only when absent, so repeated renders do not stack copies.
            if (activity.findViewInToolbar(DONE_VIEW_TAG).isEmpty()) {
                activity.addToolbarCustomToolView(
                    R.layout.manage_devices_done_toolbar_button,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    Gravity.CENTER,
                    DONE_VIEW_TAG
                )
            }
            val doneToolbarConfigureButton = activity.findViewInToolbar(DONE_VIEW_TAG)

            // Listeners are set again on every render. The subscription is looked up at click
            // time.
            doneToolbarConfigureButton.forEach {
                it.setOnClickListener {
                    (getOrCreateSubscription() as ManageDevicesSubscription).onDoneClicked()
                }
            }

        } else {
            activity.setNavigationType(TwsToolbar.NavDefaultDrawable.BACK)

            activity.setTitle(
                AndroidResources.getString(
                    R.string.MANAGE_DEVICES
                )
            )
            activity.removeToolbarToolView(DONE_VIEW_TAG)
            // The edit button is only added when there are devices.
            if (deviceCount && activity.findViewInToolbar(EDIT_VIEW_TAG).isEmpty()) {
                activity.addToolbarCustomToolView(
                    R.layout.manage_devices_edit_toolbar_button,
                    AndroidResources.getDimensionPixels(R.dimen.abc_action_button_min_width_material),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    Gravity.CENTER,
                    EDIT_VIEW_TAG
                )
            }
            val editToolbarConfigureButton = activity.findViewInToolbar(EDIT_VIEW_TAG)
            editToolbarConfigureButton.forEach {
                it.setOnClickListener {
                    (getOrCreateSubscription() as ManageDevicesSubscription).setEditMode(true)
                }
            }
        }
    }

    /**
     * Non-null only between onViewCreatedGuarded and onDestroyViewGuarded.
     */
    private var adapter: ManageDevicesAdapter? = null
}
