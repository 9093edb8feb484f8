/*
 * Describes one dialog: its id, whether it can be suppressed, its texts and button labels, an
 * optional color attribute and an optional input field. It packs these into a Parcel and back, so
 * the values can be passed in a Bundle. writeToParcel and
 * TwsDialogFragmentParamsCreator.createFromParcel must use the same field order. Each optional Int
 * and the nested InputParams is preceded by a 0/1 presence flag. Companion factories return preset
 * dialogs whose texts come from AndroidResources at call time.
 */
package utils.dialog

import android.os.Parcel
import android.os.Parcelable
import app.resources.AndroidResources
import app.resources.ids.AttrIds
import app.resources.ids.StringIds

/**
 * okText can never be null, while cancelText may be set to null, as several factories do. Default
 * values are computed on each construction that omits them, so AndroidResources must be usable at
 * that moment.
 */
data class TwsDialogFragmentParams(
    val id: String,
    val isSuppressible: Boolean = false,
    val dialogTitle: String? = null,
    val desc: String? = null,
    val okText: String = AndroidResources.getString(StringIds.defaultOkText),
    val cancelText: String? = AndroidResources.getString(StringIds.defaultCancelText),
    val alternativeOkColorAttr: Int? = null,
    val alternativeSuppressText: String? = null,
    val inputParams: InputParams? = null,
) : Parcelable {

    /**
     * The write order here is the wire format. A new field must be written and read at the same
     * position, or every later field is read misaligned.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A Boolean is stored as an Int; the reader treats any non-zero value as true.
        dest.writeInt(if (isSuppressible) 1 else 0)
        dest.writeString(dialogTitle)
        dest.writeString(desc)
        dest.writeString(okText)
        dest.writeString(cancelText)
        // A nullable Int is written as a flag plus a value: null writes a single 0, while 42
        // writes 1 and then 42. The reader reads the second Int only after a non-zero flag.
        when(alternativeOkColorAttr) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(alternativeOkColorAttr!!)
            }
        }
        dest.writeString(alternativeSuppressText)
        // The nested object is written inline with no class name, so the reader must call
        // InputParams.CREATOR directly at this same position.
        when(inputParams) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                inputParams.writeToParcel(dest, flags)
            }
        }
    }

    /**
     * 0 means no special contents such as file descriptors are stored in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TwsDialogFragmentParams> = TwsDialogFragmentParamsCreator()

        /** One-cancels-another orders need a quantity in shares, not in currency. */
        @JvmStatic
        fun quantityInCurrencyNotAllowed() =
            TwsDialogFragmentParams(
                id = "226",
                desc = "One-cancels-another orders need a quantity in shares. Switch the quantity to shares?",
            )

        /** The percentages of a percent-change allocation are not valid. */
        @JvmStatic
        fun allocationPctChangeIncorrect() =
            TwsDialogFragmentParams(
                id = "227",
                desc = "The percent change values of the allocation are not correct.",
                cancelText = null,
            )

        fun createSuppressibleWarning() =
            TwsDialogFragmentParams(
                id = "217",
                isSuppressible = true,
                dialogTitle = AndroidResources.getString(StringIds.suppressibleWarningTitle),
                desc = AndroidResources.getString(StringIds.suppressibleWarningDesc),
                okText = AndroidResources.getString(StringIds.suppressibleWarningOk),
                alternativeSuppressText = AndroidResources.getString(StringIds.suppressText),
            )

        fun createSuppressibleNotice() =
            TwsDialogFragmentParams(
                id = "225",
                isSuppressible = true,
                dialogTitle = AndroidResources.getString(StringIds.suppressibleNoticeTitle),
                desc = AndroidResources.getString(StringIds.suppressibleNoticeDesc),
                okText = AndroidResources.getString(StringIds.suppressibleNoticeOk),
                alternativeSuppressText = AndroidResources.getString(StringIds.suppressText),
            )

        /**
         * desc is formatted from a resource with two fixed numeric arguments, and cancelText is
         * null, so only okText is left to its default.
         */
        fun createBasic(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "223",
                desc = AndroidResources.getFormattedString(StringIds.basicDialogDesc, -200, 1000),
                cancelText = null,
            )

        @JvmStatic
        fun createPrompt(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "216",
                dialogTitle = AndroidResources.getString(StringIds.promptTitle),
                desc = AndroidResources.getString(StringIds.promptDesc),
                okText = AndroidResources.getString(StringIds.promptOk),
                cancelText = AndroidResources.getString(StringIds.promptCancel),
                alternativeOkColorAttr = AttrIds.alternativeOkColor,
            )

        fun createWithOkAndDesc(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "228",
                dialogTitle = AndroidResources.getString(StringIds.okAndDescTitle),
                desc = AndroidResources.getString(StringIds.okAndDescDesc),
                okText = AndroidResources.getString(StringIds.okAndDescOk),
                alternativeOkColorAttr = AttrIds.alternativeOkColor,
            )

        fun createWithDescription(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "227",
                dialogTitle = AndroidResources.getString(StringIds.descriptionDialogTitle),
                desc = AndroidResources.getString(StringIds.descriptionDialogDesc),
                okText = AndroidResources.getString(StringIds.descriptionDialogOk),
                alternativeOkColorAttr = AttrIds.alternativeOkColor,
            )

        fun createWithAlternativeOk(): TwsDialogFragmentParams =
            TwsDialogFragmentParams(
                id = "226",
                dialogTitle = AndroidResources.getString(StringIds.alternativeOkDialogTitle),
                okText = AndroidResources.getString(StringIds.alternativeOkDialogOk),
                alternativeOkColorAttr = AttrIds.alternativeOkColor,
            )

        /** Asks before the saved screener of this name is deleted. */
        fun createDeleteScreenerWarning(screenerName: String) =
            TwsDialogFragmentParams(
                id = "230",
                dialogTitle = AndroidResources.getString(zenralio.app.R.string.SCREENER_DELETE_TITLE),
                desc = AndroidResources.getFormattedString(zenralio.app.R.string.SCREENER_DELETE_DESC, screenerName),
                okText = AndroidResources.getString(zenralio.app.R.string.SCREENER_DELETE),
            )

        /** Asks before all criteria of a screener list are removed. */
        fun createClearAllCriteriaWarning() =
            TwsDialogFragmentParams(
                id = "229",
                dialogTitle = AndroidResources.getString(zenralio.app.R.string.SCREENER_CLEAR_ALL_CRITERIA_TITLE),
                desc = AndroidResources.getString(zenralio.app.R.string.SCREENER_CLEAR_ALL_CRITERIA_DESC),
                okText = AndroidResources.getString(zenralio.app.R.string.CLEAR_ALL_FILTERS),
            )

        /**
         * Only the title and input are set, so desc is null, and okText and cancelText take the
         * resource defaults. Both input values are non-null here, but the InputParams types still
         * allow null.
         */
        fun createInput(initialInputText: String, inputMaxLength: Int) =
            TwsDialogFragmentParams(
                id = "224",
                dialogTitle = AndroidResources.getString(StringIds.inputDialogTitle),
                inputParams = InputParams(
                    initialInputText = initialInputText,
                    maxLength = inputMaxLength
                )
            )
    }

    /**
     * Settings for the dialog's text input. maxLength uses the same 0/1 presence flag as the outer
     * class.
     */
    data class InputParams(
        val initialInputText: String?,
        val maxLength: Int?,
    ) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(initialInputText)

            // A null maxLength writes 0. A value such as 20 writes 1 and then 20.
            when(maxLength) {
                null -> dest.writeInt(0)
                else -> {
                    dest.writeInt(1)
                    dest.writeInt(maxLength!!)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InputParams> = InputParamsCreator()
        }

        /**
         * Reads in write order: the string, then the flag, then the length only when the flag is
         * non-zero.
         */
        class InputParamsCreator : Parcelable.Creator<InputParams> {
            override fun createFromParcel(parcel: Parcel) =
                InputParams(
                    initialInputText = parcel.readString(),
                    maxLength = when(parcel.readInt()) {
                        0 -> null
                        else -> parcel.readInt()
                    },
                )

            override fun newArray(size: Int): Array<InputParams?> =
                arrayOfNulls(size)
        }

    }


    /**
     * The !! on id and okText holds for parcels written by writeToParcel, because those properties
     * are non-null. A parcel with null in those slots throws NullPointerException here.
     */
    class TwsDialogFragmentParamsCreator : Parcelable.Creator<TwsDialogFragmentParams> {
        override fun createFromParcel(parcel: Parcel) =
            TwsDialogFragmentParams(
                id = parcel.readString()!!,
                isSuppressible = parcel.readInt() != 0,
                dialogTitle = parcel.readString(),
                desc = parcel.readString(),
                okText = parcel.readString()!!,
                cancelText = parcel.readString(),
                alternativeOkColorAttr = when(parcel.readInt()) {
                    0 -> null
                    else -> parcel.readInt()
                },
                alternativeSuppressText = parcel.readString(),
                inputParams = when(parcel.readInt()) {
                    0 -> null
                    else -> InputParams.CREATOR.createFromParcel(parcel)
                }
            )

        /**
         * Parcelable arrays are created empty, filled with nulls, and populated by the framework.
         */
        override fun newArray(size: Int): Array<TwsDialogFragmentParams?> =
            arrayOfNulls(size)
    }
}
