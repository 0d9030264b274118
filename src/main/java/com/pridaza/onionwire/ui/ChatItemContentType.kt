package com.pridaza.onionwire.ui

/** Content type for each index of [items]; always null. */
class ChatItemContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Reading items[i] throws for an index outside items, as the key lambda does.
        items[i]
        return null
    }
}
