/*
 * A RecordViewBinder for a panel that shows a record's description, its secondary text, a state
 * row and label/value pairs grouped as positive, neutral and state. All child views are found once
 * in init and may be null, and each binding step checks for null, so layouts holding only some of
 * the fields still work. The overridden setTextSafely hooks make every field written through them
 * also update its visibility, and hideEmptyFields chooses GONE or INVISIBLE for empty text.
 * bindContent runs the parent's binding and then the description and secondary text; initialize
 * does the same for the record given at construction.
 */
package zenralio.shared.ui

import android.view.View
import android.widget.TextView
import zenralio.shared.util.BaseUIUtil
import app.contracts2.ContractInfo
import app.contracts2.SecurityType
import control.Record
import app.resources.ids.ViewIds
import strings.StringUtils

open class UnderlyingPricePanel
@JvmOverloads constructor(
    private val pricePanel: View,
    private val record: Record,
    val hideEmptyFields: Boolean = true
) : RecordViewBinder(pricePanel) {
    //1<< internal fields
    private val stateLabel: TextView?
    private val neutralLabel: TextView?
    private val positiveLabel: TextView?
    private val primaryValue: TextView?
    private val secondaryValue: TextView?
    private val stateValue: TextView?
    private val neutralValue: TextView?
    private val positiveValue: TextView?
    private val primaryAltValue: TextView?
    private val secondaryAltValue: TextView?
    private val extraField1: TextView?
    private val extraField2: TextView?
    //>>1 internal fields

    init {
        stateLabel = pricePanel.findViewById(ViewIds.underlying_state_label)
        neutralLabel = pricePanel.findViewById(ViewIds.underlying_neutral_label)
        positiveLabel = pricePanel.findViewById(ViewIds.underlying_positive_label)
        primaryValue = pricePanel.findViewById(ViewIds.underlying_primary_value)
        secondaryValue = pricePanel.findViewById(ViewIds.underlying_secondary_value)
        stateValue = pricePanel.findViewById(ViewIds.underlying_state_value)
        neutralValue = pricePanel.findViewById(ViewIds.underlying_neutral_value)
        positiveValue = pricePanel.findViewById(ViewIds.underlying_positive_value)
        primaryAltValue = pricePanel.findViewById(ViewIds.underlying_primary_alt_value)
        secondaryAltValue = pricePanel.findViewById(ViewIds.underlying_secondary_alt_value)
        extraField1 = pricePanel.findViewById(ViewIds.underlying_extra_field_1)
        extraField2 = pricePanel.findViewById(ViewIds.underlying_extra_field_2)

        // The extra fields are made visible once here and are not changed again by this class.
        BaseUIUtil.setVisibleOrGone(extraField1, true)
        BaseUIUtil.setVisibleOrGone(extraField2, true)
    }

    //1<< external methods
    override fun getLogTag(): String {
        return "UnderlyingPricePanel"
    }

    override fun setTextSafely(field: TextView, sequence: CharSequence?) {
        super.setTextSafely(field, sequence)
        // Visibility is updated after the parent has written the text, so it always reflects the
        // value just set.
        updateFieldVisibility(field, sequence)
    }

    override fun setTextSafelyAlt(field: TextView, sequence: CharSequence?) {
        super.setTextSafelyAlt(field, sequence)
        updateFieldVisibility(field, sequence)
    }

    override fun bindAmount(record: Record, idxToRefresh: Int) {
        // The state row is bound and shown only if displayValue or routeCode is non-null.
        // Otherwise the parent's amount binding is skipped and the row is hidden, with its old
        // text left in place.
        if (record.displayValue != null || record.routeCode != null) {
            super.bindAmount(record, idxToRefresh)
            setVisible(stateLabel, true)
            setVisible(stateValue, true)
        } else {
            setVisible(stateLabel, false)
            setVisible(stateValue, false)
        }
    }

    override fun bindContent(record: Record, idxToRefresh: Int) {
        super.bindContent(record, idxToRefresh)
        // Each group is bound only when its main view exists; the alt views are null-checked
        // inside the loops.
        if (primaryValue != null) {
            bindPrimaryFields(record)
        }
        if (secondaryValue != null) {
            bindSecondaryFields(record)
        }
    }

    override fun getPositiveViews(): List<TextView?> {
        return fieldsAsList(positiveLabel, positiveValue)
    }

    override fun getNeutralViews(): List<TextView?> {
        return fieldsAsList(neutralLabel, neutralValue)
    }

    override fun getStateViews(): List<TextView?> {
        return fieldsAsList(stateLabel, stateValue)
    }

    protected fun getSecondaryFields(): List<TextView?> {
        return fieldsAsList(secondaryValue, secondaryAltValue)
    }

    protected fun getRecord(): Record {
        return record
    }

    fun buildDisplayText(record: Record): String {
        val description: String
        // Example: with no custom label and a prepared description "ABC", the result is "ABC" plus
        // a space and the resolved short type name. An empty description goes through
        // StringUtils.notNull with no type suffix.
        if (!record.hasCustomLabel()) {
            val preparedDescription = BaseUIUtil.formatTruncatedLabel(ContractInfo.describeRecord(record), record.typeCode())
            if (StringUtils.isNotEmpty(preparedDescription)) {
                val shortType = SecurityType.fromCode(record.typeCode()).resolveName()
                description = preparedDescription + " " + shortType
            } else {
                description = StringUtils.notNull(preparedDescription)
            }
        } else {
            // The !! relies on hasCustomLabel() being true only when customLabel() is non-null;
            // otherwise this throws.
            description = record.customLabel()!!
        }
        return description
    }

    protected fun getPrimaryFields(): List<TextView?> {
        return fieldsAsList(primaryValue, primaryAltValue)
    }
    //>>1 external methods

    //1<< internal methods
    protected fun bindPrimaryFields(record: Record) {
        val formattedDescription: String = buildDisplayText(record)
        // The description is built once and written to both the primary and alt views through
        // setFieldText, which subclasses may override.
        for (descrTextBox in getPrimaryFields()) {
            if (descrTextBox != null) {
                setFieldText(descrTextBox, formattedDescription)
                setVisible(descrTextBox, true)
            }
        }
    }

    protected open fun setFieldText(textView: TextView, text: CharSequence) {
        textView.text = text
    }

    protected fun bindSecondaryFields(record: Record) {
        val secondaryText = record.secondaryText()

        // A null secondary text leaves the previous text and visibility unchanged. Unlike the
        // primary text, it is written directly rather than through setFieldText.
        if (secondaryText != null) {
            for (secondaryFieldBox in getSecondaryFields()) {
                if (secondaryFieldBox != null) {
                    secondaryFieldBox.text = secondaryText
                    setVisible(secondaryFieldBox, true)
                }
            }
        }
    }

    /** The panel's first bind: its labels and the record's current values. */
    fun initialize() {
        // Reads the record captured at construction, while later refreshes come through
        // bindContent with the record passed to it.
        showLabels()
        bindPrimaryFields(record)
        bindSecondaryFields(record)
    }

    fun showLabels() {
        // Only the two secondary value views are made visible here; the label views are not
        // changed.
        BaseUIUtil.setVisibleOrGone(secondaryValue, true)
        BaseUIUtil.setVisibleOrGone(secondaryAltValue, true)
    }

    // Empty fields are gone when hideEmptyFields is set, otherwise only invisible
    private fun updateFieldVisibility(view: TextView, sequence: CharSequence?) {
        val isFieldNotEmpty = StringUtils.isNotEmpty(sequence)
        // Example: with hideEmptyFields false, empty text makes the view INVISIBLE, while "1.2"
        // goes to setVisibleOrGone with true in either mode.
        if (isFieldNotEmpty || this.hideEmptyFields) {
            BaseUIUtil.setVisibleOrGone(view, isFieldNotEmpty)
        } else {
            view.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * A null view is ignored, false always means GONE and never INVISIBLE, and setVisibility
         * is called only when the state actually changes.
         */
        fun setVisible(view: View?, isVisible: Boolean) {
            val state = if (isVisible) View.VISIBLE else View.GONE
            if (view != null && view.getVisibility() != state) {
                view.setVisibility(state)
            }
        }
    }
}
