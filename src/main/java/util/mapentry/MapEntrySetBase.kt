/*
 * Entry-set base whose final contains and remove delegate to the overridable matchesEntry and
 * removeEntry hooks.
 */
package util.mapentry

abstract class MapEntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean
    fun containsEntry(element: E): Boolean = matchesEntry(element)

    final override fun contains(element: E): Boolean = containsEntry(element)

    /**
     * Accepts any entry and casts it to E unchecked before calling AbstractMutableSet.remove.
     */
    @Suppress("UNCHECKED_CAST")
    open fun removeEntry(entry: Map.Entry<*, *>): Boolean = super.remove(entry as E)

    final override fun remove(element: E): Boolean = removeEntry(element)
}
