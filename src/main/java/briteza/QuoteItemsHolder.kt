/*
 * Wraps a list with elements of any type in one object.
 */
package briteza

class QuoteItemsHolder(val quotePersistentItems: List<*>)
