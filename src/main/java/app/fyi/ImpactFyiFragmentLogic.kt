/*
 * Configures the FYI pager by adding a tab in FYI notification mode to its tabs when the adapter
 * is constructed.
 */
package app.fyi

import androidx.fragment.app.Fragment
import zenralio.shared.fyi.FyiPagerAdapter
import zenralio.shared.fyi.HasFyiFragment
import zenralio.shared.fyi.NotificationMode

class ImpactFyiFragmentLogic(provider: HasFyiFragment, fragment: Fragment) : FyiPagerAdapter(provider, fragment) {
    init {
        tabs.add(PagerTab(NotificationMode.FYI))
    }
}
