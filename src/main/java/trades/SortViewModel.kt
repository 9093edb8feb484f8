/*
 * Holds the current trade sort selection as LiveData, starting from the saved sort method with no
 * options. Choosing a method saves its id first and then publishes a copy that carries fresh
 * options.
 */
package trades

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.sort.SortOptions
import app.sort.SortSelection

public class SortViewModel : ViewModel() {

    @JvmField
    var selection: MutableLiveData<SortSelection?> = MutableLiveData<SortSelection?>(
        SortSelection(
            TradeSortMethod.loadSavedMethod(),
            null
        )
    )

    public fun observeSelection(
        lifecycleOwner: LifecycleOwner,
        observer: Observer<SortSelection?>
    ) {
        selection.observe(lifecycleOwner, observer)
    }

    public fun clearSelection() {
        val selectionResult = selection.value
        // Options are changed in place without setValue, so observers are not notified of the
        // clear.
        if (selectionResult != null) {
            selectionResult.options = null
        }
    }

    fun getSelection(): SortSelection? {
        return selection.value
    }

    public fun selectSortMethod(sortMethod: TradeSortMethod) {
        TradeSortMethod.saveSelectedMethod(sortMethod.id)
        val liveData = this.selection
        val value = liveData.getValue()
        // The non-null new options are the signal the sort sheet's observer uses to close; a null
        // current value stays null.
        liveData.setValue(if (value != null) value.copy(sortMethod, SortOptions()) else null)
    }

    public fun reapplySortMethod() {
        val liveData = this.selection
        val value = liveData.getValue()
        liveData.setValue(if (value != null) value.copy(
            TradeSortMethod.loadSavedMethod()
        ) else null)
    }
}
