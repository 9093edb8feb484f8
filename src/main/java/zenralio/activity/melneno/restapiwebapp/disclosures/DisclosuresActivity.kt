/*
 * Opens a disclosures web page. getStartIntent stores the page settings in one WebAppParams extra,
 * and createFragment passes every intent extra, including that one, to the fragment as its
 * arguments.
 */
package zenralio.activity.melneno.restapiwebapp.disclosures

import android.content.Context
import android.content.Intent

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.app.R
import zenralio.shared.web.WebAppParams

import app.resources.AndroidResources

class DisclosuresActivity: RestWebAppActivity<DisclosuresFragment>() {
  override fun createFragment(): DisclosuresFragment {
    return DisclosuresFragment().apply {
      // The arguments are null when the activity has no intent or the intent has no extras.
      arguments = intent?.extras
    }
  }

  companion object {
    @JvmStatic
    fun getStartIntent(context: Context, relUrl: String?, extraParams: String?, title: String?) =
      Intent(context, DisclosuresActivity::class.java).also {i->
        val params = WebAppParams().apply {
          // Only a null title falls back to the disclosure string, so an empty title is kept;
          // relUrl and extra params are set only when they are not blank.
          setTitle(title ?: AndroidResources.getString(R.string.DISCLOSURE))
          if(!relUrl.isNullOrBlank()) {
            setRelUrl(relUrl)
          }

          if (!extraParams.isNullOrBlank()) {
            setExtraParamsFormatted(extraParams)
          }
        }

        i.putExtra("zenralio.activity.webapp.url.data", params)
      }
  }
}
