@file:JvmName("Comparisons")

package common

/** True when both numbers are the same. */
fun Int.isEqualTo(other: Int): Boolean = this == other
