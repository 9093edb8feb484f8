/*
 * Drives a contract-details section offering close, roll-over and exercise actions for an option
 * near its last trading day, plus a help link. onViewCreatedGuarded wires the three buttons, and
 * each button disables itself on tap until onResumeGuarded re-enables it. updateUiFromRecord
 * stores the latest Record, which the close action later needs, then parses the days left and uses
 * them to set visibility, the exercise button and the header text.
 */
package zenralio.impact.contractdetails3.sections

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import zenralio.activity.contractdetails.CalendarUrlHelper
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails.ContractDetailsListener
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.login.LanguageUtil
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.FaqLinkUtils

import control.Record

import strings.StringUtils

import marketdata.ColumnIds
import marketdata.IntFlags

import app.android.ServiceLocator

import org.json.JSONException

import portfolio.PortfolioUtil

import app.resources.AndroidResources

class ContractDetailsOptionExerciseFragment : BaseContractDetailsFragment<BaseSubscription>(),
    ContractDetailsListener {

    /**
     * Built from the fragment arguments in onViewCreatedGuarded; the roll-over and exercise
     * actions read it, so it is only usable after that call.
     */
    private lateinit var cdData: ContractDetailsData
    var record: Record? = null

    var sectionHeader: TextView? = null
    /**
     * Starts at Int.MAX_VALUE so the section stays hidden until a day count is parsed; an empty
     * day string keeps the previous value.
     */
    var calDaysToLtd: Int? = Int.MAX_VALUE

    var closeItView: View? = null
    var rollItOverView: View? = null
    var exerciseItView: View? = null

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        // Re-enables the buttons that the click handlers turned off, so each action works again
        // after the user returns to this screen.
        closeItView?.isEnabled = true
        rollItOverView?.isEnabled = true
        exerciseItView?.isEnabled = true
    }

    override fun loggerName(): String = "ContractDetailsOptionExerciseFragment"

    /**
     * Requests implied volatility, delta and put/call columns for this section's market data.
     */
    override fun mktDataFlags(): IntFlags =
        IntFlags(ColumnIds.MSG_OPT_IMP_VOL, ColumnIds.MSG_OPT_DELTA, ColumnIds.MSG_PUT_CALL)

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        cdData = ContractDetailsData(requireArguments())

        sectionHeader = view.findViewById(R.id.section_header)

        //Close it
        closeItView = view.findViewById<View>(R.id.close_it).apply {
            setOnClickListener {
                // Disabled first so repeated taps are ignored; if no Record has arrived yet, only
                // an error is logged and the button stays disabled until resume.
                closeItView?.isEnabled = false
                record?.let {
                    CalendarUrlHelper.openOrderEntry(this@ContractDetailsOptionExerciseFragment, it, null, cdData.orderData(), 'B', true)
                } ?: logger().err(".onViewCreatedGuarded can't execute close it action. No data to do it")
            }
        }

        //Roll it over
        rollItOverView = view.findViewById<View>(R.id.roll_it_over).apply {
            setOnClickListener {
                rollItOverView?.isEnabled = false
                CalendarUrlHelper.openRollOver(this@ContractDetailsOptionExerciseFragment, cdData, true, logger())
            }
        }

        //Exercise it
        exerciseItView = view.findViewById<View>(R.id.exercise_it).apply {
            setOnClickListener {
                exerciseItView?.isEnabled = false
                // Without an attached activity nothing navigates, yet the button stays disabled
                // until resume.
                activity?.let {
                    ServiceLocator.getActivityNavigator().navigate(it, cdData.contractInfo().contractId())
                }
            }
        }

        //Help me decide
        view.findViewById<View?>(R.id.help_me_decide)?.let {
            FaqLinkUtils.bindFaqLink(it, "options_help_me_decide")
        }

        view.findViewById<ImageView?>(R.id.image)?.let {
            // Mirrors the image horizontally in right-to-left layouts.
            it.rotationY = if (BaseUIUtil.isRtl()) 180f else 0f
        }
    }

    override fun childNavigation(visible: Boolean) {
        //do nothing
    }

    override fun updateUiFromRecord(record: Record) {
        this.record = record
        // With no root view, the record is still stored for the close action, but nothing is
        // redrawn.
        rootView()?.let { view ->
            //Days to expiry
            val calDaysTillExp = record.cryptoPriceKey
            // On a parse failure the method returns early, so visibility and header keep their
            // earlier state.
            if (StringUtils.isNotEmpty(calDaysTillExp)) {
                try {
                    calDaysToLtd = calDaysTillExp!!.toInt()
                } catch (e: NumberFormatException) {
                    logger().err(".updateUiFromRecord. Can't parse string '$calDaysTillExp' to int")
                    return
                }
            }

            //Visibility
            val isVisible = record.hasPortfolioContext() &&
                compareValues(calDaysToLtd, DAYS_AMOUNT_TO_SHOW_SECTION + 1) < 0
            // Shown only with portfolio context and at most seven days left: 7 compares below 8
            // and shows, while 8 or the initial Int.MAX_VALUE hides; the check skips redundant
            // visibility changes.
            if (view.isVisible != isVisible) {
                BaseUIUtil.setVisibleOrGone(view, isVisible)
            }

            //Everything else
            if (view.isVisible) {
                // The exercise button appears only when the record allows exercise.
                exerciseItView?.let {
                    BaseUIUtil.setVisibleOrGone(it, PortfolioUtil.canExercise(record))
                }
                // Counts 0 and 1 get their own today and tomorrow headers; any other count, e.g.
                // 3, is wrapped for the UI direction and inserted into the English or non-English
                // in-days string.
                sectionHeader?.text = when (calDaysToLtd) {
                    0 -> AndroidResources.getString(R.string.OPTION_EXERCISE_CD_SECTION_HEADER_TODAY)
                    1 -> AndroidResources.getString(R.string.OPTION_EXERCISE_CD_SECTION_HEADER_TOMORROW)
                    else -> if (LanguageUtil.isEnglish()) {
                        AndroidResources.getFormattedString(
                            R.string.OPTION_EXERCISE_CD_SECTION_HEADER_IN_DAYS,
                            BaseUIUtil.wrapForUiDirection(calDaysToLtd.toString())
                        )
                    } else {
                        AndroidResources.getFormattedString(
                            R.string.OPTION_EXERCISE_CD_SECTION_HEADER_IN_DAYS_NON_ENGLISH,
                            BaseUIUtil.wrapForUiDirection(calDaysToLtd.toString())
                        )
                    }
                }
            }
        }
    }

    companion object {
        private const val DAYS_AMOUNT_TO_SHOW_SECTION = 7 //the section is shown when at most this many calendar days are left to the last trading day
    }
}
