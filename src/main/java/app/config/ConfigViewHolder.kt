/*
 * Base view holder for setting rows: inflates the given layout into the parent without attaching
 * it, and builds a data path by appending BaseUIUtil.getEmptyString() to the persisted root path.
 */
package app.config

import android.view.ViewGroup
import zenralio.activity.config.SettingViewHolder
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.util.BaseUIUtil
import utils.ViewInflater

abstract class ConfigViewHolder(
    parent: ViewGroup,
    layoutId: Int
) : SettingViewHolder(ViewInflater.inflate(parent, layoutId, false)) {

    fun getDataPath(): String {
        return PersistentSettings.rootPath + BaseUIUtil.getEmptyString()
    }
}
