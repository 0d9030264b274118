/*
 * Shows a "more" icon button that opens a menu of four account and session actions. One remembered
 * boolean holds whether the menu is open: the button sets it true, while dismissal or any item
 * click sets it false.
 */
package com.pridaza.onionwire.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.OwColors
import com.pridaza.onionwire.ui.OwRadius

/**
 * Overflow popup with the four actions, opened from a "more" icon button.
 * Built on a [DropdownMenu] instead of hand-rolling a `Popup` + outside-click/back
 * handling; `onDismissRequest` covers tap-outside and back.
 */
@Composable
fun OwOverflowMenu(
    onOpenProfile: () -> Unit,
    onOpenWallets: () -> Unit,
    onRotate: () -> Unit,
    onWipe: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Kept in remember, so it survives recomposition but goes back to false when this composable
    // leaves composition; callers cannot read or set it.
    var expanded by remember { mutableStateOf(false) }
    // Putting the button and menu in one Box makes the menu drop down from the button's position.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        OwIconButton(R.drawable.ic_ow_more_vert, "More actions", { expanded = true })
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            shape = RoundedCornerShape(OwRadius.control),
            containerColor = OwColors.surfaceInteractive,
        ) {
            // Each item clears expanded before calling its callback, so the menu is already closed
            // when that action runs.
            DropdownMenuItem(text = { Text("Profile", color = OwColors.foreground) },
                onClick = { expanded = false; onOpenProfile() })
            DropdownMenuItem(text = { Text("Wallets", color = OwColors.foreground) },
                onClick = { expanded = false; onOpenWallets() })
            DropdownMenuItem(text = { Text("Rotate session ID", color = OwColors.foreground) },
                onClick = { expanded = false; onRotate() })
            // Only this item uses the destructive colour, marking it apart from the other three.
            DropdownMenuItem(text = { Text("Wipe local data", color = OwColors.destructive) },
                onClick = { expanded = false; onWipe() })
        }
    }
}
