package zenralio.activity.screenersv2.list.subscriptionlogic

import com.google.gson.annotations.SerializedName

/**
 * One filter of a screener snapshot request: the filter's code and the value it is set to.
 */
data class Filter(
        @SerializedName("code")
        val code: String,
        @SerializedName("value")
        val value: String
)
