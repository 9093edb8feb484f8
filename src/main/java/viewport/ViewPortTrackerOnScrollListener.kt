/*
 * Copies a RecyclerView's first and last visible positions into the shared holder as the list
 * scrolls, skipping updates while a fling settles and writing once when it comes to rest.
 */
package viewport

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.Logger
import utils.ScrollLogger

class ViewPortTrackerOnScrollListener(
        private val viewPortDataHolder: ViewPortDataHolder,
        parentLogger: Logger
) : RecyclerView.OnScrollListener() {
    private var isFlinging = false
    private var scrollState: Int = RecyclerView.SCROLL_STATE_IDLE
    private val logger = ScrollLogger(parentLogger, "ViewPortTrackerOnScrollListener")

    private fun updateViewPortFromLayout(view: RecyclerView) {
        // The as cast requires a LinearLayoutManager; its find methods return
        // RecyclerView.NO_POSITION, which is -1, when nothing is visible.
        val layoutManager = view.layoutManager as LinearLayoutManager
        viewPortDataHolder.setFirstVisiblePosition(layoutManager.findFirstVisibleItemPosition())
        viewPortDataHolder.setLastVisiblePosition(layoutManager.findLastVisibleItemPosition())
    }

    /** Tracks the scroll state; when a fling comes to rest, updates the viewport from the layout.
     @see onScrolled  */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        scrollState = newState
        // isFlinging is set only in onScrolled while settling, so this catches a fling's end and
        // skips the idle that follows a plain drag.
        if (isFlinging && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            isFlinging = false
            if (logger.logAll()) logger.log(".onScrollStateChanged SCROLL_STATE_IDLE -> fling finished")
            updateViewPortFromLayout(recyclerView)
        }
    }

    /** Updates the viewport on each scroll, except while a fling is settling.
     @see onScrollStateChanged  */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            if (!isFlinging) logger.log(".onScrolled SCROLL_STATE_SETTLING -> fling started")
            isFlinging = true
            return
        }
        // Any non-settling scroll clears the flag, so a later idle does not update a second time.
        isFlinging = false
        updateViewPortFromLayout(recyclerView)
    }

}
