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

    // camelCase aliases read by the components and screens. JvmName keeps their getters apart
    // from the PascalCase ones on the JVM.
    @get:JvmName("cardAlias") val card get() = Card
    @get:JvmName("controlAlias") val control get() = Control
    @get:JvmName("pillAlias") val pill get() = Pill
}
