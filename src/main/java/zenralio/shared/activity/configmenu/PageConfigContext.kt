package zenralio.shared.activity.configmenu

import android.view.View

/**
 * One item of a screen's page configuration menu: an action, a switch, a separator, the feedback
 * entry, or a custom row inflated from a layout and bound by [binder].
 */
class PageConfigContext @JvmOverloads constructor(
    val titleStringId: Int = 0,
    val pageConfigType: PageConfigType = PageConfigType.ACTION,
    val action: Runnable? = null,
    val secondaryActionText: String? = null,
    val eventTrackingId: String? = null,
    val iconDrawableId: Int = 0
) {
    enum class PageConfigType {
        ACTION,
        ACTION_DO_NOT_DISMISS,
        ACTION_NEW_BADGE,
        SWITCH,
        SWITCH_DISMISS,
        SEPARATOR,
        FEEDBACK,
        CUSTOM
    }

    /** Binds a custom row's view; the second argument is the menu's items source (it can close the menu). */
    fun interface Binder {
        fun bind(view: View, host: ConfigMenuItems)
    }

    private var m_title: String? = null
    var state: Boolean? = null
        private set
    var enabled: Boolean = true
        private set
    var layoutId: Int = 0
        private set
    var binder: Binder? = null
        private set
    var extra: Any? = null
        private set
    /** A separator drawn across the whole menu width. */
    var fullWidth: Boolean = false

    /** A separator drawn thick. */
    var thick: Boolean = false
    private var m_description: String? = null
    private var m_topMargin = false
    private var m_bottomMargin = false

    constructor(type: PageConfigType) : this(0, type)

    constructor(title: String?, type: PageConfigType, action: Runnable?, state: Boolean?, eventTrackingId: String?) :
        this(0, type, action, null, eventTrackingId) {
        m_title = title
        this.state = state
    }

    constructor(title: String?, type: PageConfigType, action: Runnable?, state: Boolean?, enabled: Boolean, eventTrackingId: String?) :
        this(title, type, action, state, eventTrackingId) {
        this.enabled = enabled
    }

    constructor(title: String?, type: PageConfigType, action: Runnable?, state: Boolean?, enabled: Boolean, eventTrackingId: String?, extra: Any?) :
        this(title, type, action, state, enabled, eventTrackingId) {
        this.extra = extra
    }

    constructor(title: String?, type: PageConfigType, action: Runnable?, secondaryActionText: String?, eventTrackingId: String?, iconDrawableId: Int) :
        this(0, type, action, secondaryActionText, eventTrackingId, iconDrawableId) {
        m_title = title
    }

    /** A custom row: [layoutId] is inflated and handed to [binder]. */
    constructor(layoutId: Int, binder: Binder, extra: Any?) : this(0, PageConfigType.CUSTOM) {
        this.layoutId = layoutId
        this.binder = binder
        this.extra = extra
    }

    /** The title given as text, else the text of [titleStringId] (null for neither). */
    val title: String?
        get() = m_title ?: if (titleStringId != 0) app.resources.AndroidResources.getString(titleStringId) else null

    val type: PageConfigType
        get() = pageConfigType

    fun description(): String? = m_description

    fun description(text: String?): PageConfigContext {
        m_description = text
        return this
    }

    fun hasTopMargin(): Boolean = m_topMargin

    fun hasBottomMargin(): Boolean = m_bottomMargin

    fun margins(top: Boolean, bottom: Boolean): PageConfigContext {
        m_topMargin = top
        m_bottomMargin = bottom
        return this
    }

    /** Whether the item dismisses the menu after its action runs. */
    fun dismissesMenu(): Boolean =
        pageConfigType != PageConfigType.ACTION_DO_NOT_DISMISS && pageConfigType != PageConfigType.SWITCH

    fun run() {
        action?.run()
    }
}
