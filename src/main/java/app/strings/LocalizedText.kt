/*
 * Looks up the string resource StringIds.localized_text through AndroidResources.
 */
package app.strings

import app.resources.AndroidResources
import app.resources.ids.StringIds

object LocalizedText {

    fun getText(): String {
        return AndroidResources.getString(StringIds.localized_text)
    }
}
