package melneno

/** One stored descriptor file as the app reports it: its name and the version stored (null when the file is not valid). */
data class QuotesRowAdapter(val fileName: String, val version: String?)
