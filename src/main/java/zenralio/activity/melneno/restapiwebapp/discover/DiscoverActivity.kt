/*
 * Starts the discover web page. getStartIntent packs the title into a WebAppParams extra and nests
 * the fragment's own arguments in a separate bundle, which createFragment later unpacks.
 */
package zenralio.activity.melneno.restapiwebapp.discover

import android.content.Context
import android.content.Intent

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.app.R
import zenralio.shared.web.WebAppParams

class DiscoverActivity : RestWebAppActivity<DiscoverFragment>() {
    override fun createFragment(): DiscoverFragment {
        return DiscoverFragment().apply {
            // Only the nested bundle becomes the fragment's arguments, not the whole extras; if
            // that extra is missing, the arguments are null.
            arguments = intent.getBundleExtra(FRAGMENT_ARGS)
        }
    }

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context, containerId: String?) =
            Intent(context, DiscoverActivity::class.java).also { i ->
                i.putExtra("no_collapse", "true")
                i.putExtra(
                    "zenralio.activity.webapp.url.data",
                    WebAppParams().setTitle(context.getString(R.string.NAVMENU_DISCOVER))
                )
                i.putExtra(FRAGMENT_ARGS, DiscoverFragment.createArguments(containerId))
            }

        private const val FRAGMENT_ARGS = "DiscoverActivity.fragmentArgs"
    }
}
