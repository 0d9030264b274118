package com.pridaza.onionwire.ui

/** LazyColumn key for each index, computed by [key] from the item at that index in [items]. */
class ChatItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws; key receives both the index and its item.
     */
    override fun invoke(i: Int): Any = key(i, items[i])
}
