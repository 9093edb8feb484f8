/*
 * Classifies screener details as MULTI_SORT when they carry any sort fields and as STANDARD
 * otherwise, so fromDetails never returns UNKNOWN.
 */
package selvetro

import qc.ScreenerDetails

enum class ScreenerType {
    STANDARD, MULTI_SORT, UNKNOWN;

    companion object {
        fun fromDetails(detailsResponse: ScreenerDetails): ScreenerType {
            return if (detailsResponse.sortFields()
                    .isEmpty()
            ) {
                STANDARD
            } else {
                MULTI_SORT
            }
        }
    }
}
