package com.pridaza.onionwire.ui

/**
 * A wallet-sync progress reading, ready to render.
 */
data class SyncProgress(
    val fraction: Float,
    val percentText: String?,
    val blockText: String?,
)
