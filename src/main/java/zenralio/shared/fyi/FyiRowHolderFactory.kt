package zenralio.shared.fyi

import android.view.View
import zenralio.shared.util.BaseUIUtil
import app.resources.ids.ViewIds

class FyiRowHolderFactory(logic: BaseFyiListLogic) : BaseFyiRowLogic(logic) {

   override fun createHolder(view: View, subscription: FyiSubscriptionActivityBase): BaseFyiRowLogic.BaseFyiRowHolder {
      // The holder's constructor binds all the views in the holder
      return FyiRowHolder(view, subscription)
   }

   class FyiRowHolder(view: View, subscription: FyiSubscriptionActivityBase) : BaseFyiRowLogic.BaseFyiRowHolder(view, subscription) {

      val expandView: View = view.findViewById(ViewIds.expand)

      init {
         // Runs after expandView is bound, so details stay hidden until a row is bound.
         bindVisibility(null)
      }

      /**
       * Shows the details view only for an opened external row that is not compact
       */
      override fun bindVisibility(row: zenralio.shared.fyi.FyiTableRow?) {
         super.bindVisibility(row)

         val isOpen = (row != null) && row.rowState().isOpened()
         // The row!! cannot throw, because isOpen is false whenever row is null.
         val externalMode = isOpen && row!!.message().isExternal()
         detailsText.visibility = if (externalMode && !row!!.isCompact()) View.VISIBLE else View.GONE
      }

      /**
       * Bind the click listener of a table row to the view
       */
      override fun bindClick(row: zenralio.shared.fyi.FyiTableRow) {
         super.bindClick(row)

         if (row.message().isExternal()) {
            // Only external messages get this listener. Other rows keep what the base bindClick
            // set.
            clickView.setOnClickListener(createClickListener(row))
         }
      }

      /**
       * Reset the view to its initial state
       */
      override fun resetRow(row: zenralio.shared.fyi.FyiTableRow?) {
         super.resetRow(row)
         // Invisible rather than gone, so the expand icon keeps its layout space.
         BaseUIUtil.setVisibleOrInvisible(expandView, false)
      }

      /**
       * Bind a table row to the view
       */
      override fun bindRow(row: zenralio.shared.fyi.FyiTableRow) {
         super.bindRow(row)

         val st = row.rowState()
         // Compact rows show the body as the title and never fill the details text.
         titleText.text = if (row.isCompact()) {
            row.body()
         } else {
            row.headline()
         }
         // Details hold the body only for opened, non-compact rows.
         detailsText.text = if (!row.isCompact() && st.isOpened()) {
            row.body()
         } else {
            ""
         }
         BaseUIUtil.setVisibleOrInvisible(expandView, st.isOpened())
      }
   }

}
