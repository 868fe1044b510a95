// Stand-in for the uni-app runtime, which loads these plugins: its array literal and its Map.
package io.dcloud.uts

fun <T> _uA(vararg items: T): List<T> = items.toList()

/** Built from [key, value] pairs. */
@Suppress("UNCHECKED_CAST")
class Map<K, V>(entries: List<List<Any?>>) : HashMap<K, V>(entries.associate { it[0] as K to it[1] as V })
