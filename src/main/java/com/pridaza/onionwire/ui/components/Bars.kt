/*
 * Provides the app's top title bar and bottom tab bar, and each one draws its own background
 * before padding for the system bar it sits against. The top bar lays out an optional back button,
 * a one-line title and a caller-supplied actions row. The tab bar renders one equal-width
 * selectable cell per OwTab and tints the cell equal to current. It reports taps through onSelect
 * and holds no selection state of its own, so the caller must pass a new current for the highlight
 * to move.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwSize

/**
 * The content height is a fixed 56 dp below the status-bar padding, and the back button appears
 * only when onBack is given.
 */
@Composable
fun OwTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Screens zero their Scaffold insets and screenContentInsets leaves the top alone, so the bar
    // pads the status bar itself; the background is drawn first so it also fills behind it.
    Row(
        Modifier
            .fillMaxWidth()
            .background(OwColors.canvas)
            .windowInsetsPadding(WindowInsets.systemBars.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .height(56.dp)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onBack the title starts right at the bar's 12 dp horizontal padding, because no
        // placeholder keeps the button's place.
        if (onBack != null) OwIconButton(R.drawable.ic_ow_chevron_left, "Back", onBack)
        // weight(1f) gives the title the space between the back button and the actions. A long
        // title is therefore cut to one line with an ellipsis instead of pushing the actions off
        // the bar.
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = OwColors.textPrimary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The actions sit in their own Row so they are spaced 8 dp apart, tighter than the 12 dp
        // between the bar's main slots.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

@Composable
fun OwBottomTabBar(current: OwTab, onSelect: (OwTab) -> Unit) {
    // The Scaffold passes no insets and screens skip their bottom padding while the bar is shown,
    // so the bar pads the navigation bar itself, with its background drawn behind it.
    Column(
        Modifier
            .fillMaxWidth()
            .background(OwColors.surface)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // A full-width filled Box of height OwSize.tabBarBorder forms the divider line above the
        // tab row.
        Box(Modifier.fillMaxWidth().height(OwSize.tabBarBorder).background(OwColors.border))
        Row(Modifier.fillMaxWidth().height(OwSize.tabBar), verticalAlignment = Alignment.CenterVertically) {
            // There is one cell per entry of OwTab, in the order of entries. weight(1f) splits the
            // width equally, so with four tabs each cell gets a quarter of it.
            OwTab.entries.forEach { tab ->
                val tint = if (tab == current) OwColors.accent else OwColors.textMuted
                // selectable with Role.Tab makes the whole cell tappable and exposes its selected
                // state to accessibility services. Tapping the tab that is already current still
                // calls onSelect.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(selected = tab == current, role = Role.Tab, onClick = { onSelect(tab) }),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon carries no description because the label below names the tab. Both
                    // use the same tint, so selection is shown by colour alone.
                    OwIcon(tab.icon, contentDescription = null, tint = tint, size = 22.dp)
                    Spacer(Modifier.height(4.dp))
                    Text(tab.label, color = tint, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
