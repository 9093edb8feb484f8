package zenralio.activity.orders

import zenralio.app.R

/** The order ticket's help on the mid-price order type (the same sheet as the fractional shares help). */
class MidPriceHelpBottomSheet : FracSharesHelpBottomSheet() {
    override val titleRes: Int get() = R.string.MIDPRICE_HELP_TITLE
    override val bodyRes: Int get() = R.string.MIDPRICE_HELP_TEXT
}
