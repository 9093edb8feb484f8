/*
 * Ties a view's visibility and click handling to link availability. Links are requested
 * asynchronously by type. The view is shown only if the loaded list for that type contains the
 * descriptor's id, and it is set to GONE when the provider reports the type hidden.
 */
package app.links

import android.view.View
import zenralio.shared.util.LinksUtils
import pb.LinkCallback
import linkdata.LinksProvider
import links.LinksDescriptor

abstract class LinkBinder {

    companion object {
        @JvmStatic
        fun bindLinkToView(view: View, linkDescriptor: LinksDescriptor, listener: View.OnClickListener?) {
            val linkType = linkDescriptor.linkType().key()
            val linkId = linkDescriptor.linkId()
            LinksProvider.requestLinks(linkDescriptor.linkType(), object : LinkCallback {
                override fun onLinksLoaded(allLinks: Map<*, *>) {
                    // A missing list or an absent id leaves visibility unchanged. A null listener
                    // still makes the view visible, just without a click handler.
                    @Suppress("UNCHECKED_CAST") val links = allLinks[linkType] as List<LinksDescriptor>?
                    if (links != null && LinksUtils.containsLink(links, linkId)) {
                        view.visibility = View.VISIBLE
                        listener?.let { view.setOnClickListener(it) }
                    }
                }

                override fun hideLink(linkType: String?) {
                    view.visibility = View.GONE
                }
            })
        }

        fun bindLinkById(rootView: View, viewId: Int, linkDescriptor: LinksDescriptor, listener: View.OnClickListener) {
            // requireViewById throws if rootView has no view with this id.
            val view = rootView.requireViewById<View>(viewId)
            bindLinkToView(view, linkDescriptor, listener)
        }
    }
}
