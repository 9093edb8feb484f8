package utils

/** Small helpers for Kotlin callers. */
object KotlinUtils {
    /** The value, or the fallback when the value is null. */
    @JvmStatic
    fun <T> nonNall(value: T?, fallback: T): T = value ?: fallback
}
