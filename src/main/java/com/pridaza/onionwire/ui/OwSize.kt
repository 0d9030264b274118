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

    // camelCase aliases read by the components. JvmName keeps their getters apart
    // from the PascalCase ones on the JVM.
    @get:JvmName("buttonAlias") val button get() = Button
    @get:JvmName("buttonCompactAlias") val buttonCompact get() = ButtonCompact
    @get:JvmName("iconButtonAlias") val iconButton get() = IconButton
    @get:JvmName("tabBarAlias") val tabBar get() = TabBar
    @get:JvmName("tabBarBorderAlias") val tabBarBorder get() = TabBarBorder
}
