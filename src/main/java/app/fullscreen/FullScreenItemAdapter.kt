/*
 * Adapter that always shows exactly one item, delegating holder creation and binding to the two
 * supplied lambdas. setFullScreenItem must run before the first bind, because binding reads the
 * lateinit item.
 */
package app.fullscreen

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class FullScreenItemAdapter(
    private val createViewHolder: (view:ViewGroup)->RecyclerView.ViewHolder,
    private val bindViewHolder: (RecyclerView.ViewHolder, fullScreenItem:Any)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder, fullScreenItem)
    }

    private lateinit var fullScreenItem:Any
    fun setFullScreenItem(item:Any){
        fullScreenItem = item
        // Position 0 is the only row, so rebinding it draws the new item.
        notifyItemChanged(0)
    }
}
