/*
 * Builds the settings screen as one scrolling column of cards (account, reachability, security and
 * data, and about) inside a scaffold whose top bar carries a lock action. Every action goes up to
 * the caller through the lambda parameters. The screen owns one piece of state, the flag that
 * shows the delete-history confirmation. Rows are drawn by the private SettingsRow helper. The one
 * destructive action, deleting history, is routed through that flag, so the caller's onWipe runs
 * only from the dialog's confirm callback.
 */
package com.pridaza.onionwire.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.pridaza.onionwire.R
import com.pridaza.onionwire.ui.components.Label
import com.pridaza.onionwire.ui.components.Mono
import com.pridaza.onionwire.ui.components.OwCard
import com.pridaza.onionwire.ui.components.OwConfirmDialog
import com.pridaza.onionwire.ui.components.OwDivider
import com.pridaza.onionwire.ui.components.OwIconButton
import com.pridaza.onionwire.ui.components.OwSectionTitle
import com.pridaza.onionwire.ui.components.OwTopBar

/** Settings — node and identity management in one list. */
@Composable
fun SettingsScreen(
    sdkVersion: String,
    keepAliveNote: String?,
    onOpenProfile: () -> Unit,
    onOpenWallets: () -> Unit,
    onRotate: () -> Unit,
    onWipe: () -> Unit,
    onLock: () -> Unit,
) {
    // Remembered across recompositions so the dialog stays open while the screen redraws. It
    // starts false, is set true only by the delete row, and both dialog callbacks set it back to
    // false.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Zero content insets are passed so the scaffold adds no system-bar padding of its own,
    // leaving insets to the column's modifier chain.
    Scaffold(
        topBar = {
            OwTopBar("Node & Settings",
                actions = { OwIconButton(R.drawable.ic_ow_lock, "Lock and stop the node", onLock) },
            )
        },
        containerColor = OwColors.Canvas,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .screenContentInsets()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            // In the chain above, the horizontal padding comes after verticalScroll, so it applies
            // to the scrolled content rather than to the viewport.
            Spacer(Modifier.height(8.dp))
            OwCard(Modifier.fillMaxWidth()) {
                Label("ACCOUNT")
                Spacer(Modifier.height(4.dp))
                // Navigation rows pass the caller's lambdas straight through, with no state change
                // on this screen.
                SettingsRow("Your profile", "Name, bio and Monero address", onOpenProfile)
                OwDivider()
                SettingsRow("Saved wallets", "Open a wallet file, or check its backup", onOpenWallets)
            }
            Spacer(Modifier.height(12.dp))
            OwCard(Modifier.fillMaxWidth()) {
                Label("REACHABILITY")
                Spacer(Modifier.height(6.dp))
                // While keepAliveNote is null a placeholder is shown, so the card always has text
                // until the caller supplies a note.
                Text(
                    keepAliveNote ?: "Checking how this app is kept reachable…",
                    style = MaterialTheme.typography.bodySmall,
                    color = OwColors.TextSecondary,
                )
            }
            Spacer(Modifier.height(12.dp))
            OwCard(Modifier.fillMaxWidth()) {
                Label("SECURITY & DATA")
                Spacer(Modifier.height(4.dp))
                // Rotation calls onRotate directly, with no confirmation step.
                SettingsRow("Rotate identity", "New onion address. Offline contacts must re-scan your invite.", onRotate)
                OwDivider()
                // This row does not call onWipe itself; it only raises the dialog flag, and danger
                // switches the row to the danger colors.
                SettingsRow(
                    "Delete message history",
                    "Removes every message body on this device. Identity and contacts stay.",
                    onClick = { showDeleteDialog = true },
                    danger = true,
                )
            }
            Spacer(Modifier.height(12.dp))
            OwCard(Modifier.fillMaxWidth()) {
                OwSectionTitle("About")
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Label("IDENTITY")
                    Spacer(Modifier.width(10.dp))
                    // The identity key type is a fixed label, while the SDK value below comes from
                    // sdkVersion.
                    Mono("ed25519")
                }
                Spacer(Modifier.height(4.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Label("SDK")
                    Spacer(Modifier.width(10.dp))
                    Mono(sdkVersion)
                }
                Spacer(Modifier.height(10.dp))
                Text(
                    "Tor and the chain node run in-process. The wallet is an RPC the app owns and starts itself.",
                    style = MaterialTheme.typography.bodySmall,
                    color = OwColors.TextSecondary,
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    // Composed outside the Scaffold and only while the flag is true, so closing the dialog removes
    // it from composition.
    if (showDeleteDialog) {
        // Confirm clears the flag before calling onWipe, so the dialog is closed even if onWipe
        // changes the screen. Dismiss only clears the flag. DELETE is passed as typePrompt and
        // destructive styling is requested.
        OwConfirmDialog(
            title = "Delete all message history?",
            body = "Every message body on this device is deleted. " +
                "Your identity, your friends and the pending queue are untouched.",
            typePrompt = "DELETE",
            confirmLabel = "Delete history",
            destructive = true,
            onConfirm = {
                showDeleteDialog = false
                onWipe()
            },
            onDismiss = { showDeleteDialog = false },
        )
    }
}

/**
 * Draws one tappable row. The whole full-width row is the click target, and padding is applied
 * after clickable, so the vertical spacing also responds to taps. A title and subtitle stack on
 * the left and a chevron sits on the right. When danger is true, all three switch to danger
 * colors.
 */
@Composable
private fun SettingsRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    danger: Boolean = false,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Weight 1 gives the text column all the width left after the fixed spacer and chevron, so
        // long subtitles wrap instead of pushing the chevron off the row.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                color = if (danger) OwColors.Danger else OwColors.TextPrimary,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = if (danger) Color(0xCCFF5C5C) else OwColors.TextSecondary,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The chevron follows the same danger switch as the title, so a danger row is colored
        // consistently from end to end.
        Text("›", style = MaterialTheme.typography.titleMedium, color = if (danger) OwColors.Danger else OwColors.TextMuted)
    }
}
