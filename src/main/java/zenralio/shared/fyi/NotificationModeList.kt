/*
 * Builds the notification pager tabs: FYI and bulletin always, plus a TWS push tab only when the
 * app settings allow push. Each tab gets its page fragment from the host's FyiFragmentProvider,
 * with FYI using the base pager's page. Its title comes from the stored tab labels or from an
 * expanded company-name placeholder.
 */
package zenralio.shared.fyi

import androidx.fragment.app.Fragment
import control.AppConfig
import html.HtmlUtils

class NotificationModeList(provider: FyiFragmentProvider, fragment: Fragment) : FyiPagerAdapter(provider, fragment) {
   init {
      tabs.add(NotificationModeItem(NotificationMode.FYI))
      tabs.add(NotificationModeItem(NotificationMode.BULLETIN))
      if (AppConfig.instance().settings().isTwsPushAllowed()) {
         tabs.add(NotificationModeItem(NotificationMode.TWS_PUSH))
      }
   }

   inner class NotificationModeItem(mode: NotificationMode) : PagerTab(mode) {

      override fun createPageFragment(): Fragment {
         // Throws ClassCastException if the host is not an FyiFragmentProvider.
         val provider = (host as FyiFragmentProvider)
         return when (mode) {
            NotificationMode.BULLETIN -> provider.bulletinFragment().fragment
            NotificationMode.TWS_PUSH -> provider.twsPushFragment().fragment
            else                      -> super.createPageFragment()
         }
      }

      override fun buildTitle(): String =
         when (mode) {
            NotificationMode.BULLETIN -> bulletinTabLabel!!
            // The title is the companyName placeholder expanded by HtmlUtils; the !! throws if the
            // replacement returns null.
            NotificationMode.TWS_PUSH -> HtmlUtils.replacePlaceholders("\${companyName}")!!
            NotificationMode.FYI      -> fyiTabLabel!!
            else                      -> ""
         }

   }
}
