package com.pridaza.onionwire.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Whether a bottom navigation bar already consumes the system **bottom** inset.
 * A screen reads this to decide whether to pad the bottom edge itself. Defaults to
 * `false` (pad the bottom).
 */
val LocalBottomBarPresent = staticCompositionLocalOf { false }

/**
 * Standard content insets for a full screen: the **sides** always, and the system-bar
 * **bottom** only when no bottom navigation bar is present (see [LocalBottomBarPresent]).
 * The IME inset is always added so a bottom-docked element stays above the keyboard.
 *
 * The **top** is not included.
 */
@Composable
fun Modifier.screenContentInsets(): Modifier {
    val bottomBarPresent = LocalBottomBarPresent.current
    // With a bar present only the side insets come from the system bars; the IME can still pad the
    // bottom.
    val sides = if (bottomBarPresent) {
        WindowInsetsSides.Horizontal
    } else {
        WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom
    }
    // Union takes the larger inset per side, not the sum. Example: a 48dp nav bar and a 300dp
    // keyboard pad the bottom 300dp, not 348dp. The IME carries no top inset, so the final only()
    // leaves the top at zero.
    return windowInsetsPadding(
        WindowInsets.systemBars
            .only(sides)
            // Keep a bottom-docked element clear of the keyboard.
            .union(WindowInsets.ime)
            // Restrict the combined insets to the sides and the bottom.
            .only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom),
    )
}
