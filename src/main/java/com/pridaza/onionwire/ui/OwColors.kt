/*
 * Defines the dark palette as Compose Color constants in 0xAARRGGBB form. The camelCase aliases
 * return the same values, so callers can use either spelling.
 */
package com.pridaza.onionwire.ui

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens used by components.
 */
object OwColors {
    val Canvas = Color(0xFF0A0C0E)
    val Surface = Color(0xFF12161A)
    val SurfaceInteractive = Color(0xFF1C2228)
    val Border = Color(0xFF262E36)
    val Accent = Color(0xFF2EE59D)
    val TextPrimary = Color(0xFFF3F5F7)
    val TextSecondary = Color(0xFF9BA3AE)
    val TextMuted = Color(0xFF5E6773)
    /**
     * Success is Accent itself, so changing Accent also changes success colouring.
     */
    val Success = Accent
    val Warning = Color(0xFFF5A623)
    /**
     * Tint and border tokens reuse their base colour's RGB with a lower alpha byte, so the surface
     * beneath shows through. Keep the RGB in step if the base changes.
     */
    val WarningTint = Color(0x1FF5A623)
    val WarningBorder = Color(0x4DF5A623)
    val Danger = Color(0xFFFF5C5C)
    val DangerTint = Color(0x1FFF5C5C)
    val DangerBorder = Color(0x4DFF5C5C)
    /**
     * InfoTint and InfoBorder use Accent's RGB rather than a separate info hue.
     */
    val InfoTint = Color(0x142EE59D)
    val InfoBorder = Color(0x3D2EE59D)

    // camelCase aliases read by the components and screens. JvmName keeps their getters apart
    // from the PascalCase ones on the JVM.
    @get:JvmName("canvasAlias") val canvas get() = Canvas
    @get:JvmName("surfaceAlias") val surface get() = Surface
    @get:JvmName("surfaceInteractiveAlias") val surfaceInteractive get() = SurfaceInteractive
    @get:JvmName("borderAlias") val border get() = Border
    @get:JvmName("accentAlias") val accent get() = Accent
    @get:JvmName("textPrimaryAlias") val textPrimary get() = TextPrimary
    @get:JvmName("textSecondaryAlias") val textSecondary get() = TextSecondary
    @get:JvmName("textMutedAlias") val textMuted get() = TextMuted
    @get:JvmName("warningAlias") val warning get() = Warning
    @get:JvmName("warningTintAlias") val warningTint get() = WarningTint
    @get:JvmName("warningBorderAlias") val warningBorder get() = WarningBorder
    @get:JvmName("dangerAlias") val danger get() = Danger
    @get:JvmName("dangerTintAlias") val dangerTint get() = DangerTint
    @get:JvmName("dangerBorderAlias") val dangerBorder get() = DangerBorder
    @get:JvmName("infoTintAlias") val infoTint get() = InfoTint
    @get:JvmName("infoBorderAlias") val infoBorder get() = InfoBorder
    /**
     * foreground and destructive need no JvmName because no PascalCase property compiles to the
     * same getter.
     */
    val foreground get() = TextPrimary
    val destructive get() = Danger
}
