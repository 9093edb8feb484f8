/*
 * Fills an impact list's header views. The constructor looks up the views once, bind fills them
 * from an ImpactListDataModel and starts an asynchronous image download, and
 * setNavigationClickListener routes back taps. The nested task fetches a bitmap from a URL off the
 * main thread and hands it to a callback on the main thread.
 */
package app.impact3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.ui.TwsToolbar
import java.net.URL

class ImpactListHeaderViewHolder(titleView: View) {
    val backButton: ImageView
    val listImage: ImageView
    val listSource: TextView
    val listName: TextView
    val listDescription: TextView
    val disclosure: TextView
    val toolbar: TwsToolbar

    init {
        // Most views are found inside the R.id.source subtree, while the toolbar is found from
        // titleView itself.
        val view = titleView.findViewById<View>(R.id.source)
        backButton = view.findViewById(R.id.back_navigation)
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        backButton.drawable.isAutoMirrored = true
        listImage = view.findViewById(R.id.list_image)
        listSource = view.findViewById(R.id.list_source)
        listName = view.findViewById(R.id.list_name)
        listDescription = view.findViewById(R.id.list_description)
        disclosure = view.findViewById(R.id.disclosure)
        toolbar = titleView.findViewById(R.id.target)
    }

    fun bind(dataModel: ImpactListDataModel) {
        listSource.text = dataModel.source
        listName.text = dataModel.name
        listDescription.text = dataModel.description
        disclosure.visibility = View.VISIBLE
        disclosure.setOnClickListener { view: View? ->
            QuotesDisclosureDialog(disclosure.context).show()
        }
        // The image arrives later; a failed download passes null, which clears the image view.
        ImageLoadTask { bitmap ->
            listImage.setImageBitmap(bitmap)
        }.execute(dataModel.image)
        toolbar.setTitleText(dataModel.name)
    }

    fun setNavigationClickListener(listener: View.OnClickListener) {
        backButton.setOnClickListener(listener)
        // The toolbar may have no navigation view, in which case only the back button gets the
        // listener.
        toolbar.navigationView?.setOnClickListener(listener)
    }

    class ImageLoadTask(m_onImageLoaded: (Bitmap?) -> Unit) :
        AsyncTask<String, Void?, Bitmap?>() {
        private var callback: (Bitmap?) -> Unit

        override fun doInBackground(vararg params: String): Bitmap? {
            return loadBitmap(params)
        }

        override fun onPostExecute(result: Bitmap?) {
            onBitmapLoaded(result)
        }

        private fun onBitmapLoaded(bitmap: Bitmap?) {
            callback(bitmap)
        }

        /**
         * Only params[0] is used; any failure to open or decode is printed and yields null.
         */
        private fun loadBitmap(params: Array<out String>): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val url = URL(params[0])
                url.openStream().use { input ->
                    bitmap = BitmapFactory.decodeStream(input)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bitmap
        }

        init {
            this.callback = m_onImageLoaded
        }
    }
}
