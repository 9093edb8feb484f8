/*
 * Drives the RecyclerView list for editing a saved screener. Each IModifyScreenerItem reports an
 * ItemType, and the id of that type becomes the view type. onCreateViewHolder picks a holder
 * layout from that id, and bindItem casts both the item and the holder to the matching pair before
 * binding. User actions are forwarded to the single ModifyEventListener passed to the constructor:
 * name edits, popup choices, selector taps and clear-all. Changes between submitted lists are
 * diffed with ModifyItemDiffCallback.
 */
package zenralio.activity.screenersv2.savedscreeners.modify

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.android.ServiceLocator
import app.resources.AndroidResources

import zenralio.activity.screenersv2.ScreenerOptionsHolder
import zenralio.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem.ItemType
import zenralio.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem.ItemType.ADD_CRITERIA_PANEL
import zenralio.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem.ItemType.SCREENER_NAME_EDITOR
import zenralio.activity.screenersv2.savedscreeners.modify.IModifyScreenerItem.ItemType.SELECTOR_ITEM
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

import com.google.android.material.textfield.TextInputLayout

import screenerdata.ModifyItemDiffCallback
import screenerdata.UniverseChangeWarningResult

import utils.InputValidatorFilter
import utils.ViewInflater

internal class ModifyScreenerAdapter(val listener: ModifyEventListener)
    : ListAdapter<IModifyScreenerItem, ModifyScreenerAdapter.ModifyItemViewHolder>(ModifyItemDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModifyItemViewHolder {
        // Any view type id not listed here falls back to SelectorViewHolder.
        return when (viewType) {
            ItemType.SELECTOR_ITEM.id ->
                SelectorViewHolder(parent)

            ItemType.ADD_CRITERIA_PANEL.id ->
                AddCriteriaViewHolder(parent)

            ItemType.CRITERIA_SECTION_TITLE.id ->
                SectionTitleViewHolder(parent)

            ItemType.SCREENER_NAME_EDITOR.id ->
                NameEditorViewHolder(parent)

            else -> SelectorViewHolder(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return this.getItem(position).getItemType().id
    }

    override fun onBindViewHolder(holder: ModifyItemViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: ModifyItemViewHolder, position: Int) {
        val item = this.getItem(position)
        // The casts depend on getItemViewType and onCreateViewHolder using the same ItemType id,
        // and an item whose class does not match its type throws ClassCastException.
        // CRITERIA_SECTION_TITLE lands in else because its holder wires its button in init and
        // needs no per-item data.
        when (item.getItemType()) {
            SELECTOR_ITEM -> {
                item as SelectorItem
                holder as SelectorViewHolder
                holder.bind(item)
            }

            ADD_CRITERIA_PANEL -> {
                item as AddCriteriaPanelItem
                holder as AddCriteriaViewHolder
                holder.bind(item)
            }
            SCREENER_NAME_EDITOR -> {
                item as NameEditorItem
                holder as NameEditorViewHolder
                holder.bind(item)
            }
            else -> { }
        }
    }

    /**
     * Inflates layoutRes against parent without attaching it, because RecyclerView attaches item
     * views itself. Being inner lets every subclass reach the adapter's listener.
     */
    abstract inner class ModifyItemViewHolder(parent: ViewGroup, @LayoutRes layoutRes: Int)
        : RecyclerView.ViewHolder(ViewInflater.inflateLayout(parent, layoutRes, false))

    private inner class AddCriteriaViewHolder(parent: ViewGroup)
        : ModifyItemViewHolder(parent, R.layout.screener_modify_add_criteria_panel_view_holder) {

        /**
         * The adapter's listener is passed straight through, which works because
         * ModifyEventListener extends ScreenerOptionsListener.
         */
        private val criteriaPanel = ScreenerOptionsHolder(
                itemView.requireViewById(R.id.addCriteriaPanelViewHolder),
                listener)

        fun bind(item: AddCriteriaPanelItem) {
            criteriaPanel.setMultiSortEnabled(item.isMultiSortEnabled)
        }
    }

    private inner class NameEditorViewHolder(parent: ViewGroup)
        : ModifyItemViewHolder(parent, R.layout.screener_modify_name_editor_view_holder) {

        private val inputLayout: TextInputLayout

        private val editText: EditText

        /**
         * Created once per holder so that bind can detach and reattach the same instance.
         */
        private val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any edit clears the error shown on the layout and reports the full current text,
            // with null text reported as "".
            override fun afterTextChanged(s: Editable?) {
                inputLayout.error = null
                this@ModifyScreenerAdapter.listener.onNameChanged(editText.text?.toString() ?: "")
            }
        }

        init {
            inputLayout = itemView.requireViewById(R.id.tilInput)

            editText = itemView.requireViewById(R.id.etInput)

            editText.setOnFocusChangeListener { view, hasFocus -> onFocusChanged(view, hasFocus) }

            editText.setOnEditorActionListener { view, actionId, event -> onEditorAction(view, actionId, event) }
        }

        private fun onFocusChanged(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Posted, so select-all runs later on the UI thread rather than inside the focus
                // callback.
                editText.post { this.selectAllText() }
            } else {
                val activity = ServiceLocator.getCurrentActivity()
                if (activity != null) {
                    // The keyboard stays open when focus has moved to another EditText, and is
                    // hidden only otherwise.
                    if (activity.currentFocus !is EditText) {
                        BaseUIUtil.hideKeyboard(activity)
                    }
                }
            }
        }

        private fun selectAllText() { editText.selectAll() }

        private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Returning false lets the default editor-action handling still run. Clearing focus on
            // DONE reaches the hide-keyboard branch of onFocusChanged.
            if (actionId == EditorInfo.IME_ACTION_DONE) editText.clearFocus()
            return false
        }

        fun bind(item: NameEditorItem) {
            inputLayout.isCounterEnabled = true

            inputLayout.counterMaxLength = item.maxLength

            inputLayout.error =
                if (item.isBlankInputError) AndroidResources.getString(R.string.NAME_MUST_BE_PROVIDED)
                else null

            // Replaces any filters already on the EditText. Since maxLength comes from the same
            // item, the counter and the filter agree.
            editText.filters = arrayOf<InputFilter>(NameLengthFilter(item))

            // The watcher is detached before setText so that filling in the item's name does not
            // call onNameChanged and wipe the error set just above. It is reattached afterwards
            // for real user edits.
            editText.removeTextChangedListener(textWatcher)

            editText.setText(item.name)

            editText.addTextChangedListener(textWatcher)
        }


        private inner class NameLengthFilter(private val item: NameEditorItem) : InputValidatorFilter() {

            /**
             * Accepts a candidate value only up to maxLength characters. With a maxLength of 20, a
             * 20-character value passes and a 21-character value is rejected.
             */
            override fun isValid(newValueString: String): Boolean = newValueString.length <= item.maxLength

        }
    }

    private inner class SelectorViewHolder(parent: ViewGroup)
        : ModifyItemViewHolder(parent, R.layout.screener_modify_top_panel_sub_item_view_holder) {

        private val icon: ImageView

        private val label: TextView

        private val valueSelectorBackground: View

        private val valueText: TextView

        init {
            icon = itemView.requireViewById(R.id.ivIcon)

            label = itemView.requireViewById(R.id.tvLabel)

            valueSelectorBackground = itemView.requireViewById(R.id.valueSelectorBackground)

            valueText = itemView.requireViewById(R.id.tvValuesSelector)

        }

        /**
         * Popup-menu selector types build their options locally from the listener, and every other
         * type hands the tap to onSelectorClicked.
         */
        private fun onValueSelectorClicked(item: SelectorItem, view: View) {
            if (item.selectorType.isPopupMenuAction()) {
                PopupMenu(itemView.context, valueSelectorBackground).apply {

                    val codeToDisplayNameList =
                        this@ModifyScreenerAdapter.listener.getSelectorOptions(item.getId())

                    val menu = this.menu
                    // Each menu item id is the hashCode of its option code, and the order argument
                    // keeps the list order.
                    codeToDisplayNameList.forEachIndexed { index: Int, pair ->
                        menu.add(Menu.NONE, pair.first.hashCode(), index, pair.second)
                    }

                    setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { menuItem: MenuItem ->

                        // find the position of the selected item, using ItemID as reference (ItemID is set when creating menu item)
                        val menu = this.menu
                        // Maps the clicked menu item id back to its index in
                        // codeToDisplayNameList. If two codes share a hashCode, the last matching
                        // index wins.
                        var selectedItemPositionNullable: Int? = null

                        val menulength = menu.size()
                        for (i in 0 until menulength) {
                            val menuItemz = menu.getItem(i)
                            if (menuItemz.itemId == menuItem.itemId) {
                                selectedItemPositionNullable = i
                            }
                        }

                        // When no index was found, nothing is reported. The selection is reported
                        // with saveChange set to true.
                        selectedItemPositionNullable?.let { selectetItemPosition: Int ->
                            this@ModifyScreenerAdapter.listener.onSelectorItemSelected(
                                UniverseChangeWarningResult(
                                    item.getId(),
                                    codeToDisplayNameList[selectetItemPosition].first,
                                    codeToDisplayNameList[selectetItemPosition].second
                                ), true)
                        }
                        // Marks the click as handled in every case.
                        true
                    })

                    // Finally, call PopupMenu show method to show options to the user.
                    show()
                }
            } else {
                this@ModifyScreenerAdapter.listener.onSelectorClicked(item.getId())
            }

        }

        fun bind(item: SelectorItem) {
            icon.setImageResource(item.selectorType.getIconResId())
            label.setText(item.selectorType.getLabel())
            valueText.setText(item.currentValue)

            // The click listener is reset on every bind, so a recycled holder acts on the current
            // item rather than on an earlier one.
            valueSelectorBackground.setOnClickListener { view: View -> onValueSelectorClicked(item, view) }
        }
    }

    private inner class SectionTitleViewHolder(parent: ViewGroup)
        : ModifyItemViewHolder(parent, R.layout.screener_modify_criteria_section_title_view_holder) {

        init {
            // requireViewById throws if the layout lacks btnClearAll.
            itemView.requireViewById<Button>(R.id.btnClearAll)
                .setOnClickListener { view -> onClearAllClicked(view) }
        }

        /**
         * Clear-all is reported as a close with closeClicked set to true.
         */
        private fun onClearAllClicked(view: View) { listener.onCriteriaClosed(true) }
    }

    /**
     * The callbacks the holders use to report user actions and to fetch popup options.
     */
    internal interface ModifyEventListener : ScreenerOptionsHolder.ScreenerOptionsListener {
        fun onSelectorItemSelected(result: UniverseChangeWarningResult, saveChange: Boolean)

        fun onNameChanged(name: String)

        fun onCriteriaClosed(closeClicked: Boolean)

        fun onSelectorClicked(itemId: String)

        /**
         * Each pair is (code, display name): the name is shown in the popup, and the code is sent
         * back in UniverseChangeWarningResult.
         */
        fun getSelectorOptions(screenerSelectorItemId: String): List<Pair<String, String>>
    }
}
