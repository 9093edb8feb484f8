/*
 * Lets the user reorder portfolio tabs and show or hide them, then stores the result. fillAdapter
 * builds PageRow items either from the default manage-tabs list, recording its key order, or from
 * stored page symbols with selection flags. onSaveAndExit turns the rows into (symbol, visible)
 * pairs and appends stored pages the editor does not show. It writes to UserPersistentStorage and
 * broadcasts EDITOR_CLOSED only when the list differs, and it finishes in every case.
 * PageEditAdapter binds rows to a checkbox layout and keeps the first row fixed at the top.
 */
package zenralio.activity.portfolio.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zenralio.activity.portfolio.PortfolioPageNames as PortfolioPages
import zenralio.activity.quotes.edit.BaseQuoteAdapter
import zenralio.activity.quotes.edit.BasePageEditActivity2
import zenralio.activity.quotes.edit.ItemMoveCallback
import zenralio.app.R
import zenralio.shared.activity.configmenu.ConfigMenuItems
import zenralio.shared.persistent.UserPersistentStorage
import control.FeatureFlags
import navigation.NavigateAwayHost
import utils.Logger
import tabs.PageRow
import java.util.stream.Collectors

class PortfolioPagesEditActivity : BasePageEditActivity2<PageRow>(), NavigateAwayHost,
    ConfigMenuItems {

    companion object {
        /**
         * Local broadcast action, sent only after a save that changed the stored pages.
         */
        const val EDITOR_CLOSED = "PortfolioPagesEditorClosed"

        @JvmStatic
        fun createStartIntent(ctx: Context) = Intent(ctx, PortfolioPagesEditActivity::class.java)
    }

    /**
     * Null until fillAdapter runs; while it is null, onSaveAndExit logs an error and saves
     * nothing.
     */
    private var pageAdapter: PageEditAdapter? = null

    override fun adapter(): BaseQuoteAdapter<PageRow>? = pageAdapter

    override fun contentRes(): Int = R.layout.quote_page_edit

    override fun customTitleLayoutId() = R.layout.window_title_nofyi_back

    override fun supportsTheming(): Boolean = true

    override fun titleResId() = R.string.MANAGE_TABS

    override fun fillAdapter(
        savedInstanceState: Bundle?,
        prefsFileName: String?,
        allPagesList: Array<String>?,
        selectedPageList: BooleanArray?
    ) {
        val data = ArrayList<PageRow>()

        when (allPagesList) {
            // Default pages are turned into rows, and their keys are collected in the same order
            // and passed to originalOrder.
            null -> PortfolioPages.itemsForManageTabs()
                .map { PageRow(it.first, it.second) }
                .let { models ->
                    val items = mutableListOf<String>()
                    models
                        .forEach { model ->
                            data.add(model)
                            items.add(model.key)
                        }
                    originalOrder(items.toTypedArray())
                }
            else -> for (i in allPagesList.indices) {
                // Unknown symbols are skipped. selectedPageList must be non-null and at least as
                // long as allPagesList, and each row gets the negated selection flag.
                PortfolioPages.bySymbol(allPagesList[i])?.let { page ->
                    data.add(PageRow(page, !selectedPageList!![i]))
                }
            }
        }
        pageAdapter = PageEditAdapter(data, this)
    }

    /**
     * Always reports a change; onSaveAndExit itself compares against storage before writing.
     */
    override fun isChanged() = true

    override fun itemMoveCallback() = ItemMoveCallback(adapter())

    override fun loggerName() = "PortfolioPagesEditActivity"

    override fun navigateAway(navigateAwayCommand: Runnable?) {
        // Runs the command at once with no prompt, in line with needSaveConfirmation returning
        // false.
        navigateAwayCommand?.run()
    }

    override fun needSaveConfirmation(): Boolean = false

    override fun onSaveAndExit(intent: Intent?) {

        val adapter = pageAdapter
        when {
            adapter != null -> {
                val storage = UserPersistentStorage.instance()
                when {
                    storage != null -> {

                        // Rows are taken in their displayed order, and each is paired with its
                        // visibility, the inverse of isHidden.
                        val pagesForSave = adapter.rows
                            .map { Pair(it.key, !it.isHidden) }
                            .toList()

                        val allPossibleItems =
                            PortfolioPages.userOrderedPages().collect(Collectors.toList())

                        // A size mismatch only logs a warning, and saving continues.
                        when (allPossibleItems.size != PortfolioPages.values().size) {
                            true -> Logger.warning("Not all portfolio pages are in storage. Should reinstall or clear shared prefs.")
                            false -> Unit
                        }

                        // Pages missing from the editor keep their stored state after the edited ones
                        val notDisplayedItems = allPossibleItems
                            .filter { !pagesForSave.map { it.first }.contains((it.first as PortfolioPages).symbol()) }

                        val listToSave = mutableListOf<Pair<String, Boolean>>().apply {
                            addAll(pagesForSave)
                            addAll(notDisplayedItems.map {  Pair((it.first as PortfolioPages).symbol(), it.second) } )
                        }

                        val currentItems = storage.getPortfolioPages().collect(Collectors.toList())

                        // The lists are compared element by element in order, so a reorder alone
                        // triggers a save and the broadcast.
                        if (currentItems != listToSave) {
                            storage.savePortfolioPages(listToSave.stream())
                            LocalBroadcastManager
                                .getInstance(this)
                                .sendBroadcast(Intent(EDITOR_CLOSED))
                        }
                    }
                    else -> logger().err(".onSaveAndExit values were not saved. Storage is not initialized")
                }
            }
            else -> logger().err(".onSaveAndExit values were not saved. Adapter is not initialized")
        }
        // Runs whether the save succeeded, was skipped or was logged as failed.
        finish()
    }

    override fun configItemsPresent() = FeatureFlags.hasConfigItems()

    override fun dismissPageConfigurationDialog() {
        // The qualified super call selects the BasePageEditActivity2 implementation among the
        // supertypes.
        super<BasePageEditActivity2>.dismissPageConfigurationDialog()
    }

    class PageEditAdapter(
        pages: ArrayList<PageRow>,
        adapterCallbacks: BaseQuoteAdapter.AdapterCallbacks
    ) : BaseQuoteAdapter<PageRow>(pages, adapterCallbacks) {

        override fun onBindViewHolder(holder: RowViewHolder<PageRow>, i: Int) {
            holder.bind(getRow2(i) as PageRow)
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): RowViewHolder<PageRow> {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.column_editor_row, parent, false)
            return PageRowHolder(v, listener)
        }

        /**
         * Swiping a row has no effect in this editor.
         */
        override fun onRowSwiped(position: Int, viewHolder: RowViewHolder<PageRow>) {}

        // Nothing may be moved above the first row
        override fun onRowMoved(from: Int, to: Int) {
            // A drop at index 0 becomes 1. For example, dragging the third row to the top lands it
            // in second place.
            super.onRowMoved(from, if (to == 0) 1 else to)
        }

        inner class PageRowHolder(
            page: View,
            adapterCallbacks: AdapterCallbacks?
        ) : RowViewHolder<PageRow>(page, adapterCallbacks) {

            val label: TextView = page.findViewById(R.id.row_text)
            val checkBox: CheckBox = page.findViewById(R.id.check_id)

            override fun bind(rowItem: PageRow) {
                super.bind(rowItem)
                label.text = rowItem.title
                // The check state is set only for rows with a checkbox. INVISIBLE hides the box
                // while keeping its space, so labels stay aligned.
                if (rowItem.hasCheckBox) {
                    checkBox.isChecked = !rowItem.isHidden
                }
                checkBox.visibility = if (rowItem.hasCheckBox) View.VISIBLE else View.INVISIBLE
            }

            override fun toggleRow(rowItem: PageRow) {
                super.toggleRow(rowItem)
                // The box is flipped after the base toggle, so it shows the new state.
                checkBox.isChecked = !checkBox.isChecked
            }

            override fun isRearrangeEnabled(rowItem: PageRow?): Boolean {
                // Rows that are not selectable cannot be dragged. All others follow the base rule.
                if (rowItem != null && !rowItem.isSelectable) {
                    return false
                }
                return super.isRearrangeEnabled(rowItem)
            }
        }
    }
}
