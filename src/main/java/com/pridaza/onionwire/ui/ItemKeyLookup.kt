package com.pridaza.onionwire.ui

import uniffi.onionwire_sdk.FriendInfo

/** Resolves the key of the item at an index by applying [key] to that item. */
class ItemKeyLookup(
    private val key: (FriendInfo) -> Any,
    private val items: List<FriendInfo>,
) : (Int) -> Any {
    /**
     * Applies key on each call; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
