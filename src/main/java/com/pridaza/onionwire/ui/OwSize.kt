package com.pridaza.onionwire.ui

import androidx.compose.ui.unit.dp

/** Component heights. */
object OwSize {
    /**
     * 48dp matches the common Material minimum touch target.
     */
    val Button = 48.dp
    val ButtonCompact = 44.dp
    val IconButton = 36.dp
    val TabBar = 64.dp
    val TabBarBorder = 1.dp
    val ProgressTrack = 6.dp
}
