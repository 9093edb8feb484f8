package strings

/** True for text with something other than blanks in it. */
val CharSequence?.hasText: Boolean
    get() = this != null && this.isNotBlank()
