package com.pridaza.onionwire.ui

import uniffi.onionwire_sdk.FriendInfo

/** Resolves the content type of the item at an index by applying [contentType] to that item. */
class ItemContentTypeLookup(
    private val contentType: (FriendInfo) -> Any?,
    private val items: List<FriendInfo>,
) : (Int) -> Any? {
    /**
     * A null from contentType passes through unchanged; an index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
