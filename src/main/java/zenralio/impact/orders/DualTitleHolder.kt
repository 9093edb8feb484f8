/*
 * Shows one title in two places of a title layout: a source part that has a title and a subtitle,
 * and a target part that has only a title. The constructor looks up all label views once, so the
 * layout must contain R.id.source and R.id.target with those labels inside them.
 */
package zenralio.impact.orders

import android.content.Context
import android.view.View
import android.widget.TextView

import zenralio.app.R

class DualTitleHolder {
    private val m_sourceView: View
    private val m_sourceTitle: TextView
    private val m_sourceSubtitle: TextView
    private val m_target: TextView

    constructor(
        titleView: View,
    ) {
        m_sourceView = titleView.findViewById(R.id.source)
        val source = m_sourceView
        m_sourceTitle = source.findViewById(R.id.titleLabelTextViewS)
        m_sourceSubtitle = source.findViewById(R.id.secondaryTitleTextViewS)
        m_target = titleView.findViewById<View>(R.id.target).findViewById(R.id.titleLabelTextViewT)
    }

    fun setTitle(titleText: CharSequence) {
        m_sourceTitle.text = titleText
        m_target.text = titleText
    }

    fun setSubtitle(subtitle: CharSequence?) {
        // The label is made visible on every call, even when subtitle is null, so nothing here
        // hides it again.
        m_sourceSubtitle.visibility = View.VISIBLE
        m_sourceSubtitle.text = subtitle
    }

    fun setBackListener(onClickListener: View.OnClickListener?) {
        val source = m_sourceView
        // The lookup runs on each call and may find nothing, in which case the listener is not
        // set.
        val backNavigation = source.findViewById<View?>(R.id.back_navigation)
        backNavigation?.setOnClickListener(onClickListener)
    }

    val context: Context
        get() = m_sourceView.getContext()
}
