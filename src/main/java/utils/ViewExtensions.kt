package utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a child layout for this parent, not attached to it. */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun ViewGroup.inflateView(layoutId: Int): View = inflate(layoutId, false)

/** Adds the item to the list under key, creating the list on first use. */
fun <K, V> MutableMap<K, ArrayList<V>>.addToList(key: K, item: V) {
    getOrPut(key) { ArrayList() }.add(item)
}

/** Removes the item from the list under key; an emptied list is dropped. */
fun <K, V> MutableMap<K, ArrayList<V>>.removeFromList(key: K, item: V) {
    val list = get(key) ?: return
    list.remove(item)
    if (list.isEmpty()) {
        remove(key)
    }
}

fun <T> T?.valueOrDefault(default: T): T = this ?: default
