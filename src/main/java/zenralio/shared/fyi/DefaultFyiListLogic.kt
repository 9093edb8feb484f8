/*
 * Supplies BaseFyiListLogic with a FyiTableModelAdapter bound to this same logic.
 */
package zenralio.shared.fyi

import android.app.Activity

class DefaultFyiListLogic(provider: FyiScreen) : BaseFyiListLogic(provider) {

   override fun createAdapter(activity: Activity?, model: FyiListTableModel?): BaseFyiTableModelAdapter {
      // The !! asserts make a null activity or model throw NullPointerException.
      return FyiTableModelAdapter(activity!!, this, model!!)
   }

}
