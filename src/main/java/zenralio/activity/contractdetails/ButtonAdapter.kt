/*
 * Shows buttons made elsewhere in a RecyclerView, one per FrameLayout holder, in key order via a
 * TreeMap; every change rebuilds the list.
 */
package zenralio.activity.contractdetails

import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.TreeMap

/** The row of the position section's buttons: those set (by key), in key order; setting null removes one. */
class ButtonAdapter : RecyclerView.Adapter<ButtonAdapter.Holder>() {

    class Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    private val buttons = TreeMap<Int, Button>()

    fun setButton(key: Int, button: Button?) {
        /**
         * The same instance, or null for a key that is absent, changes nothing, so there is no
         * redraw.
         */
        if (buttons[key] === button) return
        if (button == null) buttons.remove(key) else buttons[key] = button
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = buttons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Values run in key order: with keys 2 and 7, position 1 holds key 7's button. A view has
        // one parent, so the button is first taken out of any earlier holder.
        val button = buttons.values.elementAt(position)
        (button.parent as? ViewGroup)?.removeView(button)
        holder.frame.removeAllViews()
        holder.frame.addView(button)
    }
}
