package com.pridaza.onionwire.ui

import androidx.compose.ui.unit.dp

/** Border radii. */
object OwRadius {
    val Card = 16.dp
    val Control = 12.dp
    /**
     * Far larger than any OwSize height, so ends are fully rounded.
     */
    val Pill = 999.dp
}
