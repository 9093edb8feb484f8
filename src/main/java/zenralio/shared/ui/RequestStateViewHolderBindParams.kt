/*
 * Holds what a request-state view shows: an icon found through the current theme, an image size, a
 * title, an optional description and an optional action button. Four companion factories build the
 * fixed variants: a fetch error, an empty list, a reauthentication prompt and a large server-error
 * prompt. Each factory resolves its icon from a theme attribute of the passed Context and its text
 * through StringResources.
 */
package zenralio.shared.ui

import android.content.Context
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil
import localization.StringResources

data class RequestStateViewHolderBindParams(
    val iconResId: Int,
    val imageType: ImageType = ImageType.NORMAL,
    val title: String,
    val description: String? = null,
    val actionButtonBindParams: RequestStateActionButtonBindParams? = null,
) {

    enum class ImageType {
        NORMAL, LARGE
    }

    companion object {
        /**
         * createDefault and createEmpty use the same error icon and NORMAL size, one set
         * explicitly and one by default. Only their titles differ, and neither has a description
         * or a button.
         */
        fun createDefault(context: Context): RequestStateViewHolderBindParams = RequestStateViewHolderBindParams(
            iconResId = BaseUIUtil.getThemeResourceId(context, R.attr.tws_internalDrawableLoadingError),
            imageType = ImageType.NORMAL,
            title = StringResources.getString(R.string.tws_errorFetchingItems),
        )

        fun createEmpty(context: Context): RequestStateViewHolderBindParams = RequestStateViewHolderBindParams(
            iconResId = BaseUIUtil.getThemeResourceId(context, R.attr.tws_internalDrawableLoadingError),
            title = StringResources.getString(R.string.tws_noItemsFound),
        )

        /**
         * The return type is inferred. The button text and the caller's callback go into
         * RequestStateActionButtonBindParams, and alternativeColorResId is left at that class's
         * default.
         */
        fun createWithAction(context: Context, onActionButtonClicked: () -> Unit) =
            RequestStateViewHolderBindParams(
                iconResId = BaseUIUtil.getThemeResourceId(context, R.attr.tws_internalDrawableReauth),
                title = StringResources.getString(R.string.tws_needReauth),
                actionButtonBindParams = RequestStateActionButtonBindParams(
                    actionText = StringResources.getString(R.string.tws_reauthButton),
                    onActionButtonClicked = onActionButtonClicked
                )
            )

        /**
         * This is the only factory that sets LARGE and a description. Its alternativeColorResId
         * gets the result of BaseUIUtil.getCachedColor for a theme colour attribute.
         */
        fun createLargeWithAction(context: Context, onActionButtonClicked: () -> Unit) =
            RequestStateViewHolderBindParams(
                iconResId = BaseUIUtil.getThemeResourceId(context, R.attr.tws_internalDrawableServerError),
                imageType = ImageType.LARGE,
                title = StringResources.getString(R.string.tws_categoryServerIssueLargeTitle),
                description = StringResources.getString(R.string.tws_categoryServerIssueLargeDescription),
                actionButtonBindParams = RequestStateActionButtonBindParams(
                    actionText = StringResources.getString(R.string.tws_tryAgain),
                    alternativeColorResId = BaseUIUtil.getCachedColor(context, R.attr.tws_uiColorIAvailable),
                    onActionButtonClicked = onActionButtonClicked
                )
            )
    }
}
