/*
 * Shows the items of a DefaultEditorScreenLogic as RecyclerView rows and wires drag-to-reorder and
 * swipe-to-delete through an ItemTouchHelper. Construction attaches the helper and a linear layout
 * manager to the given RecyclerView. Every count, view type and bind reads the logic's current
 * item list by position, so the adapter keeps no copy of the data. The remove icon, a swipe and a
 * drag all call into the logic by adapter position, and the logic decides per row what may be
 * dragged or swiped. Drags start only from a row's drag handle, because long-press dragging is
 * switched off.
 */
package zenralio.shared.ui.defaulteditorscreen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import editor.DefaultEditorScreenLogic
import utils.inflate

class EditorItemAdapter(recyclerView : RecyclerView, private val logic: DefaultEditorScreenLogic) : RecyclerView.Adapter<EditorItemAdapter.BaseViewHolder>() {
    /**
     * Base for every row holder; the layout resource id is passed to parent.inflate.
     */
    abstract inner class BaseViewHolder(parent: ViewGroup, v : Int) : RecyclerView.ViewHolder(parent.inflate(v))

    inner class EditorItemViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_default_editor_screen) {
        val icon: ImageView = itemView.requireViewById(R.id.remove_icon)
        val label: TextView = itemView.requireViewById(R.id.label)
        val dragHandle: View = itemView.requireViewById(R.id.drag_handle)
        private fun onRemoveClicked(holder : EditorItemViewHolder, adapter : EditorItemAdapter, v: View?) {
            // bindingAdapterPosition is NO_POSITION when the holder no longer stands for a row in
            // this adapter, and the check skips removal in that case.
            val position = holder.bindingAdapterPosition
            if(position != RecyclerView.NO_POSITION) {
                adapter.logic.remove(position)
            }
        }

        /**
         * Sets every visibility and listener on each call, because a recycled holder still carries
         * the previous row's state.
         */
        fun bind(item: DefaultEditorScreenItem) {
            val adapter = this@EditorItemAdapter
            if(item.isShowRemoveIcon()) {
                icon.visibility = View.VISIBLE
            }else {
                icon.visibility = View.GONE
            }
            icon.setOnClickListener { onRemoveClicked(this, adapter, it) }
            label.text = item.getLabel()
            dragHandle.visibility = if (item.isShowDragIcon()) View.VISIBLE else View.GONE
            // Pressing the handle starts a drag at ACTION_DOWN through the adapter's touchHelper,
            // and the listener returns true for every event, so the handle consumes all of its
            // touches.
            dragHandle.setOnTouchListener { view, event ->
                view.performClick()
                if (event.action == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(this@EditorItemViewHolder)
                }
                true
            }
        }
    }

    /**
     * Turns ItemTouchHelper callbacks into calls on the adapter's logic and paints the swipe
     * background and delete icon under a sliding row; the icon and colours are resolved once from
     * the RecyclerView's theme.
     */
    class SwipeDragCallback(recyclerView: RecyclerView, private val adapter: EditorItemAdapter) : ItemTouchHelper.Callback() {
        private val deleteIcon: Drawable? = AppCompatResources.getDrawable(recyclerView.context, R.drawable.ic_delete)?.apply {
            setTint(BaseUIUtil.getCachedColor(recyclerView.context, R.attr.swipe_icon_tint))
        }
        /**
         * Without a drawable, the width and height fall back to 0 and no icon is drawn.
         */
        private val iconWidth = deleteIcon?.intrinsicWidth ?: 0
        private val iconHeight = deleteIcon?.intrinsicHeight ?: 0
        private val background = ColorDrawable(BaseUIUtil.getCachedColor(recyclerView.context, R.attr.swipe_background_color))
        /**
         * The CLEAR transfer mode makes the covered pixels transparent instead of painting a
         * colour.
         */
        private val clearPaint = Paint().apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        /**
         * Does nothing when the canvas is null.
         */
        private fun drawClearRect(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
            c?.drawRect(left, top, right, bottom, clearPaint)
        }
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // The logic is asked about each flag for this position; for example, a row where
            // canDrag is true and canSwipe is false can only move up and down.
            val dragFlags = if(adapter.logic.canDrag(viewHolder.bindingAdapterPosition)) ItemTouchHelper.UP  or ItemTouchHelper.DOWN else 0
            val swipeFlags = if(adapter.logic.canSwipe(viewHolder.bindingAdapterPosition)) ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
            // A result of 0 means this row can be neither dragged nor swiped.
            if(dragFlags != 0 || swipeFlags != 0) {
                return makeMovementFlags(dragFlags, swipeFlags)
            }else {
                return 0
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val start = viewHolder.bindingAdapterPosition
            val end = target.bindingAdapterPosition
            // The logic carries out the reorder, and returning false tells ItemTouchHelper that no
            // move took place.
            val res = adapter.logic.move(start, end)
            if(!res) {
                //移動できない場合はタッチをキャンセルしてドラッグを終了する
                recyclerView.onTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
            }
            return res
        }

        override fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int
        ) {
            // Either swipe direction removes the row at its current adapter position.
            val position = viewHolder.bindingAdapterPosition
            adapter.logic.remove(position)
        }

        override fun isLongPressDragEnabled(): Boolean {
            // 今のところずっと無効（デフォルトはtrue）
            return false
        }

        /**
         * When no swipe is showing, this clears the strip from the row's right edge plus dX to its
         * right edge, which has zero width when dX is 0; in both cases the super call at the end
         * still offsets the row by dX.
         */
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // A negative dX means the row slides left, and a dX of 0 counts as a right slide.
            val isLeft: Boolean
            if(dX < 0) {
                isLeft = true
            }else {
                isLeft = false
            }
            val itemView = viewHolder.itemView
            // The background and icon are drawn only during a swipe that has moved or is still
            // under the finger.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && (dX != 0f || isCurrentlyActive)) {
                // The background fills only the uncovered strip: a row with right = 1000 at dX =
                // -120 gets 880 to 1000, and a right swipe of +120 from left = 0 gets 0 to 120.
                if (isLeft) {
                    // 左スライド時の背景
                    background.setBounds(
                        itemView.right + dX.toInt(),
                        itemView.top,
                        itemView.right,
                        itemView.bottom
                    )
                }else {
                    // 右スライド時の背景
                    background.setBounds(
                        itemView.left,
                        itemView.top,
                        itemView.left + dX.toInt(), // leftにdXを加えるのがコツ
                        itemView.bottom
                    )
                }
                background.draw(c)

                // 削除アイコン
                val iconMargin = (itemView.height - this.iconHeight) / 2
                // The icon is centred vertically with equal margins: a 100 px row and a 24 px icon
                // give a margin of 38, so the icon spans top + 38 to bottom - 38.
                val iconTop = itemView.top + (itemView.height - this.iconHeight) / 2
                val iconBottom = itemView.bottom - iconMargin

                val iconLeft: Int
                val iconRight: Int


                // The same margin is applied horizontally from the edge the row slides away from,
                // which puts the icon on the right for a left swipe and on the left for a right
                // swipe.
                if(isLeft) {
                    iconRight = itemView.right - iconMargin
                    iconLeft = iconRight - iconWidth
                }else {
                    iconLeft = itemView.left + iconMargin
                    iconRight = iconLeft + iconWidth
                }

                if(deleteIcon != null) {
                    deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                    deleteIcon.draw(c)
                }

            } else {
                // 左右スライドしていない場合は透過領域
                drawClearRect(
                    c, itemView.right + dX,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
            }

            // 本来の onChildDraw の処理を実行
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Assigned in init and used by every bound drag handle to start a drag.
     */
    private val touchHelper : ItemTouchHelper

    /**
     * Runs once for each adapter, and the callback receives this adapter so it can reach the
     * logic. Any earlier layout manager is replaced by a vertical LinearLayoutManager. The item
     * animator is cast to SimpleItemAnimator, so a RecyclerView with another animator or with none
     * makes this throw; change animations are then turned off on that animator.
     */
    init {
        val callBack = SwipeDragCallback(recyclerView, this)
        touchHelper = ItemTouchHelper(callBack)
        touchHelper.attachToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }
    /**
     * Looks up the item at position in the logic's list; only default-type items are bound, and
     * any other type leaves the holder as it was inflated.
     */
    fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = logic.getItems()[position]

        when (item.itemType) {
            IDefaultEditorScreenItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM -> {
                (holder as EditorItemViewHolder).bind(item as DefaultEditorScreenItem)
            }
            else -> {}
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // Every view type, whether known or not, gets an EditorItemViewHolder.
        when(viewType) {
            IDefaultEditorScreenItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM.id -> {
                return EditorItemViewHolder(parent)
            }
            else -> {
                return EditorItemViewHolder(parent)
            }
        }
    }

    override fun getItemCount(): Int {
        return logic.getItems().size
    }

    /**
     * The type id returned here is the viewType that onCreateViewHolder receives.
     */
    override fun getItemViewType(position: Int): Int {
        return logic.getItems()[position].itemType.id
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

}
