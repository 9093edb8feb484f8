package resources

import app.resources.AndroidResources

/** The string resource with its {0}, {1}... placeholders filled. */
fun Int.getFormattedString(vararg args: Any?): String = AndroidResources.getFormattedString(this, *args)

/** The dimension resource in pixels. */
val Int.pixels: Int
    get() = AndroidResources.getDimensionPixels(this)
