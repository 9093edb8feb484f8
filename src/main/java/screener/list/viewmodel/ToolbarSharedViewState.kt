package screener.list.viewmodel

/**
 * State of the shared Toolbar, set by the screens shown below it.
 */
data class ToolbarSharedViewState(
        val titleText: String?,
        val isActionIconVisible: Boolean,
        val isActionButtonVisible: Boolean,
        val actionButtonText: String,

        var actionButtonClickedEvent: ClickIgnoreWhilePendingListener?,

        var actionIconClickedEvent: ActionIconClickedEvent?
)
