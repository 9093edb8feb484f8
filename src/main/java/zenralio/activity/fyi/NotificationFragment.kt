package zenralio.activity.fyi

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import zenralio.activity.base.BaseActivity
import zenralio.activity.base.NotificationPage
import zenralio.activity.base.ToolbarHost
import zenralio.activity.bulletin.BulletinDetailsFragment
import zenralio.activity.config.SettingsActivity
import zenralio.activity.ibpush.TwsPushFragment
import zenralio.app.R
import zenralio.shared.activity.config.SettingScreen
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.bulletin.BulletinsMessageHandler
import zenralio.shared.fyi.FyiPagerAdapter
import zenralio.shared.fyi.FyiFragmentProvider
import zenralio.shared.fyi.NotificationMode
import zenralio.shared.fyi.NotificationModeList
import zenralio.shared.ui.CounterBadgeTextView
import zenralio.shared.util.BaseUIUtil

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import app.android.ServiceLocator

import bulletinview.BulletinViewer

/**
 * Notification pager with tabs. It keeps references to the pages it creates, so it can update them
 * when the selected tab changes.
 */
class NotificationFragment : BaseNotificationFragment(), FyiFragmentProvider {
    override fun fyiFragment(): NotificationPage {
        val fyiFragment = FyiFragment()
        fyiFragment.arguments = arguments
        m_fyiProvider = fyiFragment
        return fyiFragment
    }

    // 99: the extended HTML of a notification (FyiHtmlDialogLoader, showExtendedHtml); each showing
    // loads the HTML of its arguments
    override fun onCreateDialog(id: Int, args: Bundle?, activity: android.app.Activity?): android.app.Dialog? =
        if (id == 99) zenralio.shared.fyi.WebViewDialog.create(activity, "") else super.onCreateDialog(id, args, activity)

    override fun onPrepareDialog(id: Int, dialog: android.app.Dialog?, args: Bundle?): Boolean {
        if (id == 99 && dialog is zenralio.shared.fyi.WebViewDialog && args != null) {
            zenralio.shared.util.WebHtmlUtil.loadBase64Html(dialog.webView, args.getString("extended_html"))
            return true
        }
        return super.onPrepareDialog(id, dialog, args)
    }

    override fun allowGlobalSearch(): Boolean {
        return false
    }

    override fun initFragments(subFragment: Fragment?) {
        // Keeps the bulletin viewer and push page here; any other page goes to the base class.
        if (subFragment is BulletinViewer) {
            m_bulletinViewer = subFragment
        } else if (subFragment is TwsPushFragment) {
            m_twsPushFragment = subFragment
        } else {
            super.initFragments(subFragment)
        }
    }

    override fun loggerName(): String {
        return "NotificationFragment"
    }

    private fun updateBulletinsBadge() {
        val tabs = m_tabs ?: return

        // -1 means the current mode list has no bulletins page, so there is no badge to update.
        val bullInx = adapter?.indexOfMode(NotificationMode.BULLETIN) ?: return
        if (bullInx == -1) {
            return
        }
        val bulletinsTab = tabs.getTabAt(bullInx) ?: return
        val bullCounter = bulletinsTab.customView?.findViewById<CounterBadgeTextView>(
            R.id.counter
        ) ?: return
        // Shows an empty badge when any link in the chain is missing, not a zero.
        val text = ServiceLocator.instance().currentHost()?.bulletinsHolder()?.bulletinsHandler()
            ?.unreadBulletins()?.toString() ?: ""
        bullCounter.text = text
    }

    override fun addConfigurationIcon(accessor: ToolbarHost): List<View> {
        return accessor.addToolbarToolView(
            R.drawable.ic_settings,
            R.id.configure,
            "config"
        )

    }

    override fun fyiUpdateArrived(bundle: Bundle?) {
        super.fyiUpdateArrived(bundle)
        updateTabs()
    }

    @SuppressLint("MissingSuperCall")
    override fun allowFeedback(): Boolean {
        return false
    }

    override fun bulletinFragment(): NotificationPage {
        val bulletinsFragment = BulletinDetailsFragment()
        bulletinsFragment.arguments = arguments
        val bul = NotificationMode.BULLETIN
        val pageNumber = m_tabs?.selectedTabPosition
        val bulletinsInx: Int? = adapter?.indexOfMode(bul)
        // When both m_tabs and adapter are null, both sides are null and the page counts as on
        // screen. When only adapter is null, it counts as off screen.
        val isOnScreen = pageNumber == bulletinsInx
        bulletinsFragment.onScreen(isOnScreen)
        m_bulletinViewer = bulletinsFragment
        return bulletinsFragment
    }

    // Creates the pager adapter for the notification pages
    override fun createPagerAdapter(): FyiPagerAdapter =
        NotificationModeList(this, this)

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.notification_center, container, false)
    }

    private var m_tabs: TabLayout? = null

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // Assigned before the base setup runs, so anything reached from that call sees the tabs.
        m_tabs = view.findViewById(R.id.tabs)
        super.onViewCreatedGuarded(view, savedInstanceState)
    }

    override fun onConfigureClicked() {
        SettingsActivity.open(requireActivity(), SettingScreen.NOTIFICATION)
    }

    override fun onPageSelectedInt(position: Int) {

        super.onPageSelectedInt(position)
        // On every page change the bulletin viewer learns whether the bulletins tab is now the
        // selected one.
        m_bulletinViewer?.apply {
            val bulletinsInx: Int? = adapter?.indexOfMode(NotificationMode.BULLETIN)
            val isOnScreen = position == bulletinsInx
            onScreen(isOnScreen)
        }
    }

    override fun setupTabLayoutMediator(pager: ViewPager2) {
        // The tabs are only there once the view has been created.
        if (m_tabs != null) {
            // Each tab gets the custom layout with a counter badge, colored from the bg_red theme
            // attribute.
            TabLayoutMediator(m_tabs!!, pager) { tab, position ->
                tab.setCustomView(R.layout.tws_tab_item)
                tab.text = adapter?.getPageTitle(position)
                val customView = tab.customView
                val counter = customView?.findViewById<CounterBadgeTextView>(R.id.counter)
                counter?.apply {
                    this.setBadgeColorResId(
                        BaseUIUtil.getCachedColor(this.context, R.attr.bg_red)
                    )
                }
            }.attach()
        }
    }

    override fun onBulletinsUpdated(handler: BulletinsMessageHandler?): Boolean {
        updateTabs()
        return true
    }

    /**
     * Bulletin and FYI updates both lead to the same refresh of tab titles and the badge.
     */
    override fun onFyisUpdated(): Boolean {
        updateTabs()
        return true
    }

    fun updateTabs() {
        // The toolbar navigation is refreshed even when there are no tabs yet.
        BaseActivity.updateToolbarNavigationView(activity)
        val tabs = m_tabs ?: return
        // Tab views are changed only inside runOnUiThread.
        BaseTwsPlatform.runOnUiThread {
            // Refresh the titles of all tabs, then the bulletins counter.
            for (i in 0 until tabs.tabCount) {
                val tabAt = tabs.getTabAt(i) ?: continue
                tabAt.text = adapter?.getPageTitle(i)
            }
            updateBulletinsBadge()
        }
    }

    private var m_twsPushFragment: TwsPushFragment? = null

    /**
     * Created once and then reused; it gets the same arguments as this fragment.
     */
    override fun twsPushFragment(): NotificationPage? {
        if (m_twsPushFragment == null) {
            // Created lazily on first request.
            val fragment: TwsPushFragment = TwsPushFragment()
            fragment.arguments = arguments
            m_twsPushFragment = fragment
        }
        return m_twsPushFragment
    }

    private var m_bulletinViewer: BulletinViewer? = null
}
